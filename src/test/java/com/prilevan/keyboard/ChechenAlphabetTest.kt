/*
 * Checks ChechenAlphabet's shift and palochka rules: one-shot shift raises only the first letter
 * and caps lock raises all, while the palochka is written as U+04CF only with the preference on
 * and shift off, and as U+04C0 otherwise.
 */
package com.prilevan.keyboard

import org.junit.Assert.assertEquals
import org.junit.Test

class ChechenAlphabetTest {
    @Test
    fun applyShiftCapitalisesTheFirstLetterOrAllAndNormalisesThePalochka() {
        assertEquals("Кх", ChechenAlphabet.applyShift("кх", ShiftState.SHIFTED))
        assertEquals("КХ", ChechenAlphabet.applyShift("кх", ShiftState.CAPS_LOCK))
        // Preference on, shift off: U+04C0 in the input becomes U+04CF.
        assertEquals("к\u04CF", ChechenAlphabet.applyShift("к\u04C0", ShiftState.OFF, preferLowercasePalochka = true))
        // Preference off: U+04CF is turned back into U+04C0.
        assertEquals("к\u04C0", ChechenAlphabet.applyShift("к\u04CF", ShiftState.OFF))
        // Under caps lock the preference is ignored and the palochka becomes U+04C0.
        assertEquals("К\u04C0", ChechenAlphabet.applyShift("к\u04CF", ShiftState.CAPS_LOCK, preferLowercasePalochka = true))
        // A palochka alone is the first letter, so SHIFTED gives U+04C0 even with the preference.
        assertEquals("\u04C0", ChechenAlphabet.applyShift("\u04CF", ShiftState.SHIFTED, preferLowercasePalochka = true))
    }

    @Test
    fun palochkaCharIsLowercaseOnlyWithThePreferenceAndNoShift() {
        assertEquals("\u04CF", ChechenAlphabet.palochkaChar(ShiftState.OFF, preferLowercasePalochka = true))
        assertEquals("\u04C0", ChechenAlphabet.palochkaChar(ShiftState.SHIFTED, preferLowercasePalochka = true))
        assertEquals("\u04C0", ChechenAlphabet.palochkaChar(ShiftState.CAPS_LOCK, preferLowercasePalochka = true))
        assertEquals("\u04C0", ChechenAlphabet.palochkaChar(ShiftState.OFF))
    }
}
