/*
 * Checks ChechenLayout.rows without a service: every script and page has four rows, the script
 * badge and a final return key, and shift state and the palochka preference change labels, outputs
 * and long-press options. It also checks that the space key widens when the globe key is left out.
 */
package com.prilevan.keyboard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ChechenLayoutTest {
    /**
     * single fails when the id is absent or appears twice, so each lookup also checks ids are
     * unique.
     */
    private fun key(rows: List<List<KeySpec>>, id: String) = rows.flatten().single { it.id == id }

    @Test
    fun everyScriptAndPageGivesFourRowsEndingInTheBottomRow() {
        // Every combination of script and page; the message names the combination when it fails.
        for (script in KeyboardScript.entries) for (page in KeyboardPage.entries) {
            val rows = ChechenLayout.rows(script, page, ShiftState.OFF)
            assertEquals("$script $page", 4, rows.size)
            assertEquals(script.badgeTitle, key(rows, "script").label)
            // rows[3] is the bottom row, which always ends with return.
            assertEquals("return", rows[3].last().id)
        }
    }

    @Test
    fun shiftAndCapsLockChangeLabelsAndLongPressOptions() {
        val off = ChechenLayout.rows(KeyboardScript.CYRILLIC, KeyboardPage.LETTERS, ShiftState.OFF)
        assertEquals("к", key(off, "cyr_к").label)
        // Without shift the long-press options are the three lowercase digraphs of "к".
        assertEquals(listOf("к\u04C0", "къ", "кх"), key(off, "cyr_к").longPressOptions)
        assertEquals("⇧", key(off, "shift").label)

        val shifted = ChechenLayout.rows(KeyboardScript.CYRILLIC, KeyboardPage.LETTERS, ShiftState.SHIFTED)
        assertEquals("К", key(shifted, "cyr_к").output)
        // A one-shot shift raises only the first letter of each option.
        assertEquals(listOf("К\u04C0", "Къ", "Кх"), key(shifted, "cyr_к").longPressOptions)
        assertEquals("⬆", key(shifted, "shift").label)

        val caps = ChechenLayout.rows(KeyboardScript.CYRILLIC, KeyboardPage.LETTERS, ShiftState.CAPS_LOCK)
        // Caps lock raises every letter.
        assertEquals(listOf("К\u04C0", "КЪ", "КХ"), key(caps, "cyr_к").longPressOptions)
        assertEquals("⇪", key(caps, "shift").label)

        val latin = ChechenLayout.rows(KeyboardScript.LATIN_1992, KeyboardPage.LETTERS, ShiftState.SHIFTED)
        assertEquals("Ə", key(latin, "lat_\u0259").label)
        // The shifted Latin U+0259 key shows the capital and offers three umlaut capitals on long
        // press.
        assertEquals(listOf("Ä", "Ö", "Ü"), key(latin, "lat_\u0259").longPressOptions)

        val russian = ChechenLayout.rows(KeyboardScript.RUSSIAN, KeyboardPage.LETTERS, ShiftState.OFF, preferLowercasePalochka = true)
        // The Russian layout gives "к" no digraph options and shows no palochka anywhere, even
        // with the preference on.
        assertEquals(emptyList<String>(), key(russian, "cyr_к").longPressOptions)
        assertEquals(listOf("ё"), key(russian, "cyr_е").longPressOptions)
        assertFalse(russian.flatten().any { "\u04C0" in it.label || "\u04CF" in it.label })
    }

    @Test
    fun palochkaPreferenceChangesThePalochkaKey() {
        fun palochka(shift: ShiftState, prefer: Boolean) =
            key(ChechenLayout.rows(KeyboardScript.CYRILLIC, KeyboardPage.LETTERS, shift, preferLowercasePalochka = prefer), "cyr_\u04C0")
        assertEquals("\u04C0", palochka(ShiftState.OFF, false).label)
        assertEquals(listOf("\u04CF"), palochka(ShiftState.OFF, false).longPressOptions)
        assertEquals("\u04CF", palochka(ShiftState.OFF, true).label)
        assertEquals(listOf("\u04C0"), palochka(ShiftState.OFF, true).longPressOptions)
        // Shifted, the key already shows U+04C0, so the same option is dropped.
        assertEquals("\u04C0", palochka(ShiftState.SHIFTED, true).label)
        assertEquals(emptyList<String>(), palochka(ShiftState.SHIFTED, true).longPressOptions)
    }

    @Test
    fun withoutTheGlobeKeyTheSpaceGrows() {
        val with = ChechenLayout.rows(KeyboardScript.CYRILLIC, KeyboardPage.NUMBERS_SYMBOLS, ShiftState.OFF, showGlobeKey = true)
        val without = ChechenLayout.rows(KeyboardScript.CYRILLIC, KeyboardPage.NUMBERS_SYMBOLS, ShiftState.OFF, showGlobeKey = false)
        // Without the globe key the space takes one more unit of width.
        assertEquals(4.0f, key(with, "space").widthWeight)
        assertEquals(5.0f, key(without, "space").widthWeight)
        assertFalse(without.flatten().any { it.kind == KeyKind.GLOBE })
    }
}
