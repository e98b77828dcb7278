/*
 * Suggests completions for the word being typed. candidates cuts the trailing word from the text
 * before the cursor, offers completions of its last letter as digraphs first, and fills the
 * remaining slots from wordSuggestions. Matching goes through searchForm, so case and the palochka
 * form do not matter. The output keeps the prefix the user typed and applies the shift and
 * palochka preferences. parse and fromRawResource build the entries from tab-separated text.
 */
package com.prilevan.keyboard

import android.content.Context
import java.util.Locale
import kotlin.math.max

class ChechenLexicon(
    private val entries: List<LexiconEntry>,
) {
    private val ruLocale = Locale("ru", "RU")

    fun candidates(
        contextBeforeCursor: String,
        shiftState: ShiftState = ShiftState.OFF,
        preferLowercasePalochka: Boolean = false,
        limit: Int = 6,
    ): List<KeyboardCandidate> {
        val result = mutableListOf<KeyboardCandidate>()
        val prefix = extractTrailingPrefix(contextBeforeCursor)
        if (prefix.isEmpty()) return emptyList()

        val lastTyped = prefix.last().toString()
        val lastBase = lastTyped.lowercase(ruLocale)
        ChechenAlphabet.DIGRAPHS_BY_BASE[lastBase]?.forEach { digraph ->
            val shown = when {
                // Case follows the typed letter: a capital "К" gives "Кх"-style digraphs under
                // SHIFTED, or all caps under CAPS_LOCK. A lowercase letter gives lowercase
                // digraphs.
                lastTyped != lastBase -> if (shiftState == ShiftState.CAPS_LOCK) ShiftState.CAPS_LOCK else ShiftState.SHIFTED
                else -> ShiftState.OFF
            }
            result += KeyboardCandidate(
                text = ChechenAlphabet.applyShift(digraph, shown, preferLowercasePalochka),
                isDigraphCompletion = true,
            )
        }

        // Words fill only the slots left over. With limit 6, a final "к" uses 3 slots for
        // digraphs, leaving 3 for words.
        for (word in wordSuggestions(prefix, limit = max(0, limit - result.size))) {
            if (result.none { it.text == word }) {
                val shownWord = when {
                    // CAPS_LOCK uppercases the whole word, prefix included. Otherwise only the
                    // palochka form is adjusted.
                    shiftState == ShiftState.CAPS_LOCK -> ChechenAlphabet.applyShift(word, ShiftState.CAPS_LOCK)
                    preferLowercasePalochka -> word.replace(ChechenAlphabet.PALOCHKA, ChechenAlphabet.LOWERCASE_PALOCHKA)
                    else -> word.replace(ChechenAlphabet.LOWERCASE_PALOCHKA, ChechenAlphabet.PALOCHKA)
                }
                result += KeyboardCandidate(shownWord, isDigraphCompletion = false)
            }
        }
        // Digraphs alone can exceed a small limit, so the list is cut here.
        return result.take(limit)
    }

    /**
     * Score is the entry weight minus 4 for each character past the prefix. Exact matches are
     * excluded, and ties are broken alphabetically. Example: for prefix "ма", "мара" at 600 scores
     * 592 and "маршо" at 620 scores 608, so "маршо" ranks first. The user's own prefix is kept and
     * the rest of the entry is appended, so typed capitals stay.
     */
    fun wordSuggestions(prefix: String, limit: Int = 5): List<String> {
        val needle = searchForm(prefix)
        return entries
            .asSequence()
            .mapNotNull { entry ->
                val haystack = searchForm(entry.word)
                if (!haystack.startsWith(needle) || haystack == needle) return@mapNotNull null
                entry to (entry.weight - (haystack.length - needle.length) * 4)
            }
            .sortedWith(compareByDescending<Pair<LexiconEntry, Int>> { it.second }.thenBy { it.first.word })
            .take(limit)
            .map { (entry, _) -> prefix + entry.word.drop(prefix.length) }
            .toList()
    }

    companion object {
        /**
         * lowercase() with no argument uses the root locale.
         */
        fun searchForm(text: String): String = text.lowercase().replace(ChechenAlphabet.LOWERCASE_PALOCHKA, ChechenAlphabet.PALOCHKA)

        /**
         * Walks back over letters, both palochka forms and hyphens. Example: "салам дуьне" gives
         * "дуьне". Text ending in a space or digit gives "".
         */
        fun extractTrailingPrefix(textBeforeCursor: String): String {
            if (textBeforeCursor.isEmpty()) return ""
            var index = textBeforeCursor.length
            while (index > 0) {
                val ch = textBeforeCursor[index - 1]
                val value = ch.toString()
                val isWordChar = ch.isLetter() || value == ChechenAlphabet.PALOCHKA || value == ChechenAlphabet.LOWERCASE_PALOCHKA || ch == '-'
                if (!isWordChar) break
                index--
            }
            return textBeforeCursor.substring(index)
        }

        /**
         * One entry per line as the word, a tab, then the weight. Blank lines and lines starting
         * with # are skipped, extra columns are ignored, and a missing or non-integer weight
         * becomes 500.
         */
        fun parse(raw: String): List<LexiconEntry> = buildList {
            raw.lineSequence().forEach { line ->
                val trimmed = line.trim()
                if (trimmed.isEmpty() || trimmed.startsWith("#")) return@forEach
                val parts = trimmed.split('\t')
                val word = parts.firstOrNull()?.takeIf { it.isNotEmpty() } ?: return@forEach
                val weight = parts.getOrNull(1)?.toIntOrNull() ?: 500
                add(LexiconEntry(word, weight))
            }
        }

        fun fromRawResource(context: Context): ChechenLexicon {
            // The whole resource is read as UTF-8, the default for Kotlin's bufferedReader.
            val text = context.resources.openRawResource(R.raw.ce_words).bufferedReader().use { it.readText() }
            return ChechenLexicon(parse(text))
        }
    }
}
