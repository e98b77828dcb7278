/*
 * Holds the Chechen letter inventory and digraph tables, and turns a key's token into the text to
 * insert for the current shift state. palochkaChar and applyShift follow one rule: the lowercase
 * palochka form U+04CF appears only when the preference is on and shift is OFF. In every other
 * state the token carries U+04C0.
 */
package com.prilevan.keyboard

import java.util.Locale

object ChechenAlphabet {
    // U+04C0 is the default palochka. U+04CF is kept only as a compatibility
    // form and is normalized back to U+04C0 when the lowercase preference is off.
    const val PALOCHKA = "\u04C0"
    const val LOWERCASE_PALOCHKA = "\u04CF"

    private val RU_LOCALE = Locale("ru", "RU")

    /**
     * Uppercase letters and digraphs, 49 entries in all, each written with U+04C0.
     */
    val ALPHABET_49: List<String> = listOf(
        "А", "Аь", "Б", "В", "Г", "Г\u04C0", "Д", "Е", "Ё", "Ж", "З", "И",
        "Й", "К", "Кх", "Къ", "К\u04C0", "Л", "М", "Н", "О", "Оь",
        "П", "П\u04C0", "Р", "С", "Т", "Т\u04C0", "У", "Уь", "Ф", "Х", "Хь", "Х\u04C0",
        "Ц", "Ц\u04C0", "Ч", "Ч\u04C0", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Юь", "Я", "Яь", "\u04C0",
    )

    /**
     * The same 15 lowercase digraphs that appear as values in DIGRAPHS_BY_BASE, listed in a
     * different order.
     */
    val DIGRAPHS_LOWER: List<String> = listOf(
        "аь", "оь", "уь", "хь", "х\u04C0", "к\u04C0", "къ", "кх", "г\u04C0", "т\u04C0",
        "ч\u04C0", "п\u04C0", "ц\u04C0", "юь", "яь",
    )

    /**
     * Keyed by the lowercase first letter. The list order is the order in which
     * ChechenLexicon.candidates offers the completions.
     */
    val DIGRAPHS_BY_BASE: Map<String, List<String>> = mapOf(
        "а" to listOf("аь"),
        "г" to listOf("г\u04C0"),
        "к" to listOf("к\u04C0", "къ", "кх"),
        "о" to listOf("оь"),
        "п" to listOf("п\u04C0"),
        "т" to listOf("т\u04C0"),
        "у" to listOf("уь"),
        "х" to listOf("хь", "х\u04C0"),
        "ц" to listOf("ц\u04C0"),
        "ч" to listOf("ч\u04C0"),
        "ю" to listOf("юь"),
        "я" to listOf("яь"),
    )

    fun palochkaChar(shiftState: ShiftState, preferLowercasePalochka: Boolean = false): String =
        if (preferLowercasePalochka && shiftState == ShiftState.OFF) LOWERCASE_PALOCHKA else PALOCHKA

    /**
     * Any U+04CF in the token is normalized to U+04C0 first, unless the lowercase preference
     * applies, in which case the conversion runs the other way. The case change comes after that.
     */
    fun applyShift(token: String, shiftState: ShiftState, preferLowercasePalochka: Boolean = false): String {
        // A bare palochka token is answered directly, so SHIFTED and CAPS_LOCK both give U+04C0.
        if (token == PALOCHKA || token == LOWERCASE_PALOCHKA) return palochkaChar(shiftState, preferLowercasePalochka)
        val normalized = when {
            preferLowercasePalochka && shiftState == ShiftState.OFF -> token.replace(PALOCHKA, LOWERCASE_PALOCHKA)
            else -> token.replace(LOWERCASE_PALOCHKA, PALOCHKA)
        }
        return when (shiftState) {
            ShiftState.OFF -> normalized
            // Only the first character is uppercased, so "кх" becomes "Кх". An empty token comes
            // back unchanged.
            ShiftState.SHIFTED -> if (normalized.isEmpty()) normalized else normalized.substring(0, 1).uppercase(RU_LOCALE) + normalized.substring(1)
            ShiftState.CAPS_LOCK -> buildString {
                normalized.forEach { char ->
                    val value = char.toString()
                    if (value == PALOCHKA || value == LOWERCASE_PALOCHKA) append(PALOCHKA) else append(value.uppercase(RU_LOCALE))
                }
            }
        }
    }
}
