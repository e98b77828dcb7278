/*
 * Lists the three keyboard pages: letters, numbers with symbols, and extended symbols.
 */
package com.prilevan.keyboard

enum class KeyboardPage {
  LETTERS,
  NUMBERS_SYMBOLS,
  EXTENDED_SYMBOLS,
}
