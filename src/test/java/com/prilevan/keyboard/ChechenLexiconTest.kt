/*
 * Checks ChechenLexicon on its own: reading the packaged word list through R, parsing text lines,
 * finding the word prefix before the cursor, and ranking candidates. Candidates are digraph
 * completions first and then list words, cased to match what was typed and the shift state.
 */
package com.prilevan.keyboard

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChechenLexiconTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val lexicon by lazy { ChechenLexicon.fromRawResource(context) }

    @Test
    fun packagedResourcesAreReadThroughTheIdsOfR() {
        assertEquals("Чеченская клавиатура", context.getString(R.string.app_name))
        // Reads the raw word list directly instead of through fromRawResource, so parse is checked
        // on the packaged text.
        val words = ChechenLexicon.parse(context.resources.openRawResource(R.raw.ce_words).bufferedReader().readText())
        assertTrue(words.size >= 36)
        // Every packaged weight lies in 1..1000.
        assertTrue(words.all { it.weight in 1..1000 })
    }

    @Test
    fun parseSkipsCommentsAndBlankLinesAndDefaultsTheWeight() {
        val entries = ChechenLexicon.parse("# comment\nдош\t640\n\n  хи  \nхьо\tмного\n")
        // The comment and blank lines are skipped, surrounding spaces are trimmed, and a missing
        // or non-numeric weight becomes 500.
        assertEquals(listOf(LexiconEntry("дош", 640), LexiconEntry("хи", 500), LexiconEntry("хьо", 500)), entries)
    }

    @Test
    fun extractTrailingPrefixTakesLettersPalochkasAndHyphens() {
        // The prefix stops at the space after the comma; the palochka counts as part of the word.
        assertEquals("к\u04C0а", ChechenLexicon.extractTrailingPrefix("Маршалла, к\u04C0а"))
        // A hyphen stays inside the prefix, but the digits and space before it do not.
        assertEquals("ю-ю", ChechenLexicon.extractTrailingPrefix("12 ю-ю"))
        // A trailing space ends the word, so the prefix is empty.
        assertEquals("", ChechenLexicon.extractTrailingPrefix("дош "))
        assertEquals("", ChechenLexicon.extractTrailingPrefix(""))
    }

    @Test
    fun candidatesPutDigraphsFirstThenPackagedWordsInTheTypedCase() {
        val lower = lexicon.candidates("к")
        assertEquals(
            listOf(KeyboardCandidate("к\u04C0", true), KeyboardCandidate("къ", true), KeyboardCandidate("кх", true)),
            lower.take(3),
        )
        // "к" gives three digraphs and three list words, six in all.
        assertEquals(6, lower.size)
        assertTrue(lower.drop(3).all { !it.isDigraphCompletion && it.text.startsWith("к") })

        assertEquals(listOf("К\u04C0", "Къ", "Кх"), lexicon.candidates("К", ShiftState.SHIFTED).take(3).map { it.text })
        // The typed capital stays; the rest of the word comes from the list.
        assertEquals(listOf("Хьо", "Хьан", "Хьалха", "Хьоме", "Хьекъал"), lexicon.candidates("Хь").map { it.text })
        // Under caps lock the whole completion is uppercase.
        assertEquals("Х\u04C0АРА", lexicon.candidates("Х\u04C0", ShiftState.CAPS_LOCK).first().text)
        assertEquals("х\u04CFара", lexicon.candidates("х\u04CF", preferLowercasePalochka = true).first().text)
        // After a space there is no prefix, so there are no candidates.
        assertEquals(emptyList<KeyboardCandidate>(), lexicon.candidates("дош "))
    }
}
