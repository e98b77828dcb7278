/*
 * isUpper is true for SHIFTED and CAPS_LOCK, false only for OFF.
 */
package com.prilevan.keyboard

/** Состояние шифта: выключен, одна заглавная или фиксация заглавных. */
enum class ShiftState {
  OFF,
  SHIFTED,
  CAPS_LOCK;

  fun isUpper(): Boolean = this != OFF
}
