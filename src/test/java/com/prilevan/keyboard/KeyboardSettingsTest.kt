/*
 * Checks under Robolectric that settings written through one KeyboardSettings instance are read
 * back by a new one, that stored theme and script strings matching no known value fall back to
 * SYSTEM and CYRILLIC, and that the SYSTEM theme picks the dark or light palette from the
 * night-mode qualifier.
 */
package com.prilevan.keyboard

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class KeyboardSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aStoredValueComesBackThroughANewInstance() {
        // Robolectric gives each test a fresh application with empty preferences, so this reads
        // the default, true.
        assertTrue(KeyboardSettings(context).autoCapitalize)
        KeyboardSettings(context).apply {
            autoCapitalize = false
            themeStyle = KeyboardThemeStyle.PRILEVAN_EMERALD
            defaultScript = KeyboardScript.LATIN_1992
        }
        // Reading through a separate instance shows the values outlived the instance that wrote
        // them.
        val again = KeyboardSettings(context)
        assertFalse(again.autoCapitalize)
        assertEquals(KeyboardThemeStyle.PRILEVAN_EMERALD, again.themeStyle)
        assertEquals(KeyboardScript.LATIN_1992, again.defaultScript)
    }

    @Test
    fun anUnknownStoredScriptOrThemeFallsBack() {
        // commit writes synchronously, so the instance built next sees both strings.
        context.getSharedPreferences("chechen_keyboard_prefs", Context.MODE_PRIVATE).edit()
            .putString("ce_theme_style", "neon").putString("ce_default_script", "GLAGOLITIC").commit()
        val settings = KeyboardSettings(context)
        assertEquals(KeyboardThemeStyle.SYSTEM, settings.themeStyle)
        assertEquals(KeyboardScript.CYRILLIC, settings.defaultScript)
    }

    @Test
    @Config(qualifiers = "night")
    fun systemThemeFollowsNightMode() {
        assertEquals(KeyboardPalette.DARK, KeyboardPalette.resolve(KeyboardThemeStyle.SYSTEM, context))
        RuntimeEnvironment.setQualifiers("notnight")
        assertEquals(KeyboardPalette.LIGHT, KeyboardPalette.resolve(KeyboardThemeStyle.SYSTEM, context))
    }
}
