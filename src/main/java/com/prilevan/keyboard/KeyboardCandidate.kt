/*
 * Holds one suggestion's text and a per-candidate isDigraphCompletion flag.
 */
package com.prilevan.keyboard

data class KeyboardCandidate(
  val text: String,
  val isDigraphCompletion: Boolean,
)
