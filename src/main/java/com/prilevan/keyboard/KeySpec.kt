/*
 * Describes one key: its kind, label, committed output (the label by default), long-press
 * alternatives and relative width.
 */
package com.prilevan.keyboard

data class KeySpec(
  val id: String,
  val kind: KeyKind = KeyKind.CHARACTER,
  val label: String,
  val output: String = label,
  val longPressOptions: List<String> = emptyList(),
  val widthWeight: Float = 1f,
)
