/*
 * Holds the colours used to draw the keyboard and offers three fixed palettes, each filling every
 * field with an ARGB int from Color.parseColor or a Color constant. resolve turns a theme style
 * into one of these shared palettes. The explicit styles map straight to a palette, while SYSTEM
 * reads the night-mode bits from the context's current configuration, so the result follows the
 * system theme at the moment of the call.
 */
package com.prilevan.keyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color

/**
 * Палитра клавиатуры: светлая, тёмная и «изумрудная» тема.
 */
data class KeyboardPalette(
  val background: Int,
  val charKey: Int,
  val charKeyPressed: Int,
  val specialKey: Int,
  val specialKeyPressed: Int,
  val accentKey: Int,
  val accentKeyPressed: Int,
  val accentText: Int,
  val keyText: Int,
  val hintText: Int,
  val keyShadow: Int,
  val popupBg: Int,
  val popupSelectedBg: Int,
  val popupSelectedText: Int,
  val chipBg: Int,
  val chipDigraphBg: Int,
) {
  companion object {
    /**
     * accentKey and popupSelectedBg share one value, so a selected popup option matches the accent
     * key, and both carry Color.WHITE text.
     */
    val LIGHT = KeyboardPalette(
      background = Color.parseColor("#D1D5DB"),
      charKey = Color.WHITE,
      charKeyPressed = Color.parseColor("#E5E7EB"),
      specialKey = Color.parseColor("#AEB4BE"),
      specialKeyPressed = Color.parseColor("#949BA8"),
      accentKey = Color.parseColor("#0B7A59"),
      accentKeyPressed = Color.parseColor("#06533C"),
      accentText = Color.WHITE,
      keyText = Color.parseColor("#111827"),
      hintText = Color.parseColor("#6B7280"),
      keyShadow = Color.parseColor("#40000000"),
      popupBg = Color.WHITE,
      popupSelectedBg = Color.parseColor("#0B7A59"),
      popupSelectedText = Color.WHITE,
      chipBg = Color.parseColor("#E8EAEE"),
      chipDigraphBg = Color.parseColor("#D5EFE3"),
    )

    /**
     * Keeps the same accent and popup-selection pairing as LIGHT, uses Color.WHITE for keyText,
     * and gives keyShadow a higher alpha byte than LIGHT.
     */
    val DARK = KeyboardPalette(
      background = Color.parseColor("#1B1C1E"),
      charKey = Color.parseColor("#404247"),
      charKeyPressed = Color.parseColor("#595C63"),
      specialKey = Color.parseColor("#2B2D31"),
      specialKeyPressed = Color.parseColor("#3E4147"),
      accentKey = Color.parseColor("#18A579"),
      accentKeyPressed = Color.parseColor("#107858"),
      accentText = Color.WHITE,
      keyText = Color.WHITE,
      hintText = Color.parseColor("#9CA3AF"),
      keyShadow = Color.parseColor("#70000000"),
      popupBg = Color.parseColor("#34363B"),
      popupSelectedBg = Color.parseColor("#18A579"),
      popupSelectedText = Color.WHITE,
      chipBg = Color.parseColor("#2E3035"),
      chipDigraphBg = Color.parseColor("#1B4C3B"),
    )

    /**
     * Also pairs accentKey with popupSelectedBg and has the highest keyShadow alpha of the three;
     * resolve reaches it only through PRILEVAN_EMERALD, never through SYSTEM.
     */
    val EMERALD = KeyboardPalette(
      background = Color.parseColor("#0E221A"),
      charKey = Color.parseColor("#1D3F32"),
      charKeyPressed = Color.parseColor("#295846"),
      specialKey = Color.parseColor("#153025"),
      specialKeyPressed = Color.parseColor("#22493A"),
      accentKey = Color.parseColor("#20A66E"),
      accentKeyPressed = Color.parseColor("#167A50"),
      accentText = Color.WHITE,
      keyText = Color.parseColor("#ECFDF5"),
      hintText = Color.parseColor("#86EFAC"),
      keyShadow = Color.parseColor("#80000000"),
      popupBg = Color.parseColor("#1B3B2E"),
      popupSelectedBg = Color.parseColor("#20A66E"),
      popupSelectedText = Color.WHITE,
      chipBg = Color.parseColor("#153226"),
      chipDigraphBg = Color.parseColor("#1F5942"),
    )

    /**
     * Returns one of the three shared instances and never builds a new one; the when has no else
     * branch, so adding a KeyboardThemeStyle entry will not compile until it gets a branch here,
     * and context is read only for SYSTEM.
     */
    fun resolve(
      style: KeyboardThemeStyle,
      context: Context,
    ): KeyboardPalette = when (style) {
      KeyboardThemeStyle.LIGHT -> LIGHT
      KeyboardThemeStyle.DARK -> DARK
      KeyboardThemeStyle.PRILEVAN_EMERALD -> EMERALD
      KeyboardThemeStyle.SYSTEM -> {
        // uiMode packs the device-type bits and the night bits into one int, so the mask is needed
        // before comparing, e.g. UI_MODE_TYPE_NORMAL or UI_MODE_NIGHT_YES gives 0x21, and masking
        // with 0x30 leaves 0x20.
        val nightMode =
          context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED fall through to LIGHT.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) DARK else LIGHT
      }
    }
  }
}
