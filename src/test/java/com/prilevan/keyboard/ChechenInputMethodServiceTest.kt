/*
 * Drives ChechenInputMethodService end to end through KeyboardHost: real touches on the keys, with
 * results read from the activity's test field and the key and chip views. Each test writes its
 * settings before building the host, because onStartInputView reads them when the host starts.
 * SwitchingSystemShadow takes the system's side of input-method switching, so one test can see the
 * globe key and record what it asks for.
 */
package com.prilevan.keyboard

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The system side of switching input methods: offers switching and records the request. */
@Implements(className = "com.android.internal.inputmethod.InputMethodPrivilegedOperations")
class SwitchingSystemShadow {
    @Implementation
    fun shouldOfferSwitchingToNextInputMethod(): Boolean = true

    @Implementation
    fun switchToNextInputMethod(onlyCurrentIme: Boolean): Boolean {
        requests += onlyCurrentIme
        return true
    }

    companion object {
        /**
         * Shared by every test in the run, so the globe test clears it before use.
         */
        val requests = mutableListOf<Boolean>()
    }
}

@RunWith(RobolectricTestRunner::class)
class ChechenInputMethodServiceTest {
    /**
     * Writes to the same settings storage the service reads in onStartInputView.
     */
    private val settings = KeyboardSettings(RuntimeEnvironment.getApplication())

    @Test
    fun inputViewFollowsTheSettingsAndTypesThroughTheService() {
        settings.apply {
            keyPreview = false
            hapticFeedback = false
            keySound = false
            defaultScript = KeyboardScript.LATIN_1992
            themeStyle = KeyboardThemeStyle.PRILEVAN_EMERALD
        }
        val host = KeyboardHost()
        assertFalse(host.keyboard.keyPreviewEnabled || host.keyboard.hapticEnabled || host.keyboard.soundEnabled)
        assertEquals(KeyboardPalette.EMERALD.background, (host.keyboard.background as ColorDrawable).color)
        // Without the shadow the system offers no switching here, so the layout has no globe key.
        assertFalse(host.keys.any { host.spec(it).kind == KeyKind.GLOBE })
        // Works because defaultScript made the Latin letters the starting page.
        host.tap("lat_\u0259")
        assertEquals("\u0259", host.text)
    }

    @Test
    fun shiftStepsAndEndsAndAutoCapitalizeFollowsTheEditor() {
        val host = KeyboardHost { it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES }
        // The empty field asks for a sentence capital, so afterEdit starts shifted.
        assertEquals("С", host.key("cyr_с").text)
        host.tap("cyr_с")
        // The committed letter ends the one-shot shift, and after "С" the editor asks for no
        // capital.
        assertEquals("а", host.key("cyr_а").text)
        host.tap("shift")
        host.tap("shift")
        // Two taps: OFF to SHIFTED to CAPS_LOCK.
        assertEquals("⇪", host.key("shift").text)
        host.tap("cyr_а")
        host.tap("cyr_л")
        host.tap("shift")
        // Held past the long-press delay, "к" types its option "кӏ"; caps lock was switched off
        // just before, so it is lowercase.
        host.tap("cyr_к", holdMillis = 600)
        assertEquals("САЛк\u04C0", host.text)
        host.tap("period")
        host.tap("space")
        // After ". " the editor asks for a capital again, so afterEdit sets SHIFTED.
        assertEquals("⬆", host.key("shift").text)
        host.tap("shift")
        host.tap("shift")
        // SHIFTED to CAPS_LOCK to OFF.
        assertEquals("⇧", host.key("shift").text)
    }

    @Test
    fun backspaceDeletesTheSelectionOrOneCharacterAndRepeats() {
        val host = KeyboardHost()
        host.testField.setText("дош хи")
        host.testField.setSelection(6)
        host.tap("backspace")
        assertEquals("дош х", host.text)
        host.testField.setSelection(0, 4)
        host.tap("backspace")
        // The selection "дош " is replaced by nothing.
        assertEquals("х", host.text)
        host.testField.setText("дош")
        host.testField.setSelection(3)
        // Held: repeats at 360 ms and every 75 ms after, and the release types nothing more.
        host.tap("backspace", holdMillis = 480)
        // The hold gives two repeats within 480 ms, so "дош" loses two characters.
        assertEquals("д", host.text)
        host.tap("backspace")
        host.tap("backspace")
        // The second press on empty text deletes nothing.
        assertEquals("", host.text)
    }

    @Test
    fun modeKeysSwitchThePage() {
        val host = KeyboardHost()
        host.tap("mode_123")
        host.tap("num_1")
        host.tap("mode_ext")
        host.tap("ext1_[")
        host.tap("mode_123")
        host.tap("mode_abc")
        host.tap("cyr_й")
        assertEquals("1[й", host.text)
    }

    @Test
    fun scriptKeyGoesWhereItsBadgeSays() {
        settings.defaultScript = KeyboardScript.LATIN_1992
        val host = KeyboardHost()
        // The badge names the next script: from Latin the key goes to Cyrillic.
        assertEquals("НОХ", host.key("script").text)
        host.tap("script")
        assertEquals("РУ", host.key("script").text)
        host.tap("cyr_\u04C0")
        host.tap("script")
        assertEquals("НОХ", host.key("script").text)
        host.tap("cyr_ъ")
        host.tap("script")
        host.tap("cyr_\u04C0")
        assertEquals("\u04C0ъ\u04C0", host.text)
    }

    @Test
    @Config(shadows = [SwitchingSystemShadow::class])
    fun globeKeyShowsWhereTheSystemOffersSwitchingAndSwitches() {
        SwitchingSystemShadow.requests.clear()
        val host = KeyboardHost()
        // With the globe key shown the space weight is 4.0; ChechenLayoutTest shows 5.0 without
        // it.
        assertEquals(4.0f, host.spec(host.key("space")).widthWeight)
        host.tap("globe")
        assertEquals(listOf(false), SwitchingSystemShadow.requests)
    }

    @Test
    fun spaceTypesADoubleSpacePeriodAndSlidesTheCursorWithinTheText() {
        settings.doubleSpacePeriod = true
        val host = KeyboardHost()
        host.testField.setText("5 дош")
        host.testField.setSelection(5)
        host.tap("space")
        host.tap("space")
        // First space gives "5 дош ", second sees a space after "ш" and turns it into ". ".
        assertEquals("5 дош. ", host.text)
        host.testField.setSelection(1)
        host.tap("space")
        host.tap("space")
        // Cursor after "5": the first space is plain and the second follows a digit, so no period;
        // the text gains two spaces.
        assertEquals("5   дош. ", host.text)
        host.tap("space", dragX = -24f)
        // A left drag moves the cursor back from 3 to 1.
        assertEquals(1, host.testField.selectionStart)
        host.tap("space", dragX = 200f)
        // A long right drag is clamped to the end of the text.
        assertEquals(host.text.length, host.testField.selectionStart)
    }

    @Test
    fun returnPerformsTheEditorsActionOrTypesANewLine() {
        var performed = EditorInfo.IME_ACTION_NONE
        val host = KeyboardHost {
            it.setSingleLine()
            it.imeOptions = EditorInfo.IME_ACTION_SEND
            it.setOnEditorActionListener { _, action, _ -> performed = action; true }
        }
        // The label comes from the field's SEND action.
        assertEquals("Отправить", host.key("return").text)
        host.tap("return")
        assertEquals(EditorInfo.IME_ACTION_SEND, performed)
        // The action ran instead of typing anything.
        assertEquals("", host.text)

        val plain = KeyboardHost()
        // The plain field sets no usable action, so return shows ↵ and types a new line.
        assertEquals("↵", plain.key("return").text)
        plain.tap("return")
        assertEquals("\n", plain.text)
    }

    @Test
    fun suggestionChipsCompleteDigraphsAndWords() {
        settings.preferLowercasePalochka = true
        val host = KeyboardHost()
        assertEquals("\u04CF", host.key("cyr_\u04C0").text)
        host.tap("cyr_х")
        val chips = host.chips
        // Digraph completions of "х" come first, then words; the words use U+04CF because of the
        // preference.
        assertEquals(listOf("хь", "х\u04CF", "хьо", "х\u04CFара", "х\u04CFун", "х\u04CFинца"), chips.map { it.text.toString() })
        assertEquals(KeyboardPalette.LIGHT.chipDigraphBg, (chips[1].background as GradientDrawable).color!!.defaultColor)
        assertEquals(KeyboardPalette.LIGHT.chipBg, (chips[3].background as GradientDrawable).color!!.defaultColor)
        assertEquals(KeyboardPalette.LIGHT.keyText, chips[3].currentTextColor)
        // The digraph chip replaces "х" with "хӏ".
        chips[1].performClick()
        assertEquals("х\u04CF", host.text)
        // Now the first chip is the word "хӏара", which replaces the two-character prefix and adds
        // a space.
        host.chips.first().performClick()
        assertEquals("х\u04CFара ", host.text)

        settings.showSuggestions = false
        val hidden = KeyboardHost()
        hidden.tap("cyr_х")
        // With suggestions off, render hides the strip's scroll view.
        assertEquals(View.GONE, (hidden.strip.parent as View).visibility)
    }
}
