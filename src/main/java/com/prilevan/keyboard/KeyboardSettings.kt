/*
 * Persists the user's keyboard preferences in one private SharedPreferences file and exposes each
 * as a property that reads on every get and writes on every set. When a key is absent, the getters
 * return defaults: auto-capitalisation, key preview, haptics, sound and suggestions are on;
 * double-space period and lowercase palochka are off; the theme is SYSTEM and the script CYRILLIC.
 * Setters use apply(), which updates the in-memory values at once and writes to disk
 * asynchronously.
 */
package com.prilevan.keyboard

import android.content.Context
import android.content.SharedPreferences

/** Простая обёртка над SharedPreferences. */
class KeyboardSettings(context: Context) {

  /**
   * MODE_PRIVATE makes the file readable only by this application.
   */
  private val prefs: SharedPreferences =
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

  /**
   * Nothing is cached here, so a value set through another KeyboardSettings instance in the same
   * process shows up on the next get.
   */
  var autoCapitalize: Boolean
    get() = prefs.getBoolean(KEY_AUTO_CAPITALIZE, true)
    set(value) = prefs.edit().putBoolean(KEY_AUTO_CAPITALIZE, value).apply()

  var doubleSpacePeriod: Boolean
    get() = prefs.getBoolean(KEY_DOUBLE_SPACE_PERIOD, false)
    set(value) = prefs.edit().putBoolean(KEY_DOUBLE_SPACE_PERIOD, value).apply()

  var keyPreview: Boolean
    get() = prefs.getBoolean(KEY_KEY_PREVIEW, true)
    set(value) = prefs.edit().putBoolean(KEY_KEY_PREVIEW, value).apply()

  var hapticFeedback: Boolean
    get() = prefs.getBoolean(KEY_HAPTIC_FEEDBACK, true)
    set(value) = prefs.edit().putBoolean(KEY_HAPTIC_FEEDBACK, value).apply()

  var keySound: Boolean
    get() = prefs.getBoolean(KEY_KEY_SOUND, true)
    set(value) = prefs.edit().putBoolean(KEY_KEY_SOUND, value).apply()

  var showSuggestions: Boolean
    get() = prefs.getBoolean(KEY_SHOW_SUGGESTIONS, true)
    set(value) = prefs.edit().putBoolean(KEY_SHOW_SUGGESTIONS, value).apply()

  /** Предпочитать строчную палочку «ӏ». */
  var preferLowercasePalochka: Boolean
    get() = prefs.getBoolean(KEY_LOWERCASE_PALOCHKA, false)
    set(value) = prefs.edit().putBoolean(KEY_LOWERCASE_PALOCHKA, value).apply()

  /**
   * The theme is stored as the style's id string, not its enum name, and is read back through
   * fromId with SYSTEM's id as the fallback.
   */
  var themeStyle: KeyboardThemeStyle
    get() = KeyboardThemeStyle.fromId(
      prefs.getString(KEY_THEME_STYLE, KeyboardThemeStyle.SYSTEM.id),
    )
    set(value) = prefs.edit().putString(KEY_THEME_STYLE, value.id).apply()

  /**
   * The script is stored by enum name, so renaming a KeyboardScript constant orphans saved values,
   * which then read back as CYRILLIC.
   */
  var defaultScript: KeyboardScript
    get() {
      val name = prefs.getString(KEY_DEFAULT_SCRIPT, KeyboardScript.CYRILLIC.name)
      // A null or unknown name, such as a stored "LATIN" that matches no entry, falls back to
      // CYRILLIC instead of throwing as valueOf would.
      return KeyboardScript.entries.firstOrNull { it.name == name } ?: KeyboardScript.CYRILLIC
    }
    set(value) = prefs.edit().putString(KEY_DEFAULT_SCRIPT, value.name).apply()

  /**
   * These strings are the on-disk identifiers; changing PREFS_NAME or any key hides the existing
   * saved values, and each getter then returns its default.
   */
  companion object {
    private const val PREFS_NAME = "chechen_keyboard_prefs"
    private const val KEY_AUTO_CAPITALIZE = "ce_auto_capitalize"
    private const val KEY_DOUBLE_SPACE_PERIOD = "ce_double_space_period"
    private const val KEY_KEY_PREVIEW = "ce_key_preview"
    private const val KEY_HAPTIC_FEEDBACK = "ce_haptic_feedback"
    private const val KEY_KEY_SOUND = "ce_key_sound"
    private const val KEY_SHOW_SUGGESTIONS = "ce_show_suggestions"
    private const val KEY_LOWERCASE_PALOCHKA = "ce_lowercase_palochka"
    private const val KEY_THEME_STYLE = "ce_theme_style"
    private const val KEY_DEFAULT_SCRIPT = "ce_default_script"
  }
}
