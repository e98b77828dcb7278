/*
 * Lists the keyboard themes; fromId maps a stored id back to its entry and gives SYSTEM for null
 * or unknown ids.
 */
package com.prilevan.keyboard

/** Тема клавиатуры; id is the value that KeyboardSettings stores. */
enum class KeyboardThemeStyle(val id: String) {
  LIGHT("light"),
  DARK("dark"),
  PRILEVAN_EMERALD("prilevan_emerald"),
  SYSTEM("system");

  companion object {
    fun fromId(id: String?): KeyboardThemeStyle = entries.firstOrNull { it.id == id } ?: SYSTEM
  }
}
