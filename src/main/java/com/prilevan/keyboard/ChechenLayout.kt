/*
 * Builds the on-screen key grid. rows() picks a builder by page and script, and each builder
 * returns four rows of KeySpec, with the last row always coming from bottomRow. Letter pages turn
 * fixed row lists into character keys whose label and output are the shifted base letter. Their
 * long-press options come from the script's map and are shifted the same way. Chechen and Russian
 * share one builder that differs only in its row lists and long-press source. Nothing is cached,
 * so a change in shift state, script, page or globe visibility shows only after rows() is called
 * again.
 */
package com.prilevan.keyboard

object ChechenLayout {
    private val cyrillicRow1 = listOf("й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "х")
    private val cyrillicRow2 = listOf("ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "э")
    /**
     * Ten letters here. Together with the two 1.25-weight side keys, this row weighs 12.5 against
     * 11 for the first row.
     */
    private val cyrillicRow3 = listOf("я", "ч", "с", "м", "и", "т", "ь", "б", "ю", "\u04C0")

    /**
     * Keyed by the unshifted base letter, because cyrillicRows looks entries up before shifting. A
     * letter missing here gets no popup, and the two palochka values are passed through unshifted.
     */
    private val cyrillicLongPress = mapOf(
        "а" to listOf("аь"),
        "о" to listOf("оь"),
        "у" to listOf("уь"),
        "е" to listOf("ё"),
        "ц" to listOf("ц\u04C0"),
        "т" to listOf("т\u04C0"),
        "п" to listOf("п\u04C0"),
        "к" to listOf("к\u04C0", "къ", "кх"),
        "г" to listOf("г\u04C0"),
        "ч" to listOf("ч\u04C0"),
        "х" to listOf("хь", "х\u04C0"),
        "ь" to listOf("ъ"),
        "\u04C0" to listOf("\u04CF"),
        "я" to listOf("яь"),
        "ю" to listOf("юь"),
        "ш" to listOf("щ"),
    )

    // Русская раскладка: отдельные ряды, без палочек Ӏ и без чеченских диграфов.
    private val russianRow1 = listOf("й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "х", "ъ")
    private val russianRow2 = listOf("ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "э")
    /**
     * Nine letters, one fewer than cyrillicRow3, framed by the same 1.25-weight shift and
     * backspace keys.
     */
    private val russianRow3 = listOf("я", "ч", "с", "м", "и", "т", "ь", "б", "ю")

    private val latinRow1 = listOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p")
    /**
     * Long-press lookup uses these exact lowercase strings, so latinLongPress keys must match them
     * character for character.
     */
    private val latinRow2 = listOf("a", "s", "d", "f", "g", "h", "j", "k", "l", "\u0259")
    private val latinRow3 = listOf("z", "x", "c", "v", "b", "n", "m", "\u00E7", "\u015F")
    /**
     * makeLatinKey shifts these options with plain uppercase(). Unlike the Cyrillic builder, it
     * does not filter out options equal to the main label.
     */
    private val latinLongPress = mapOf(
        "a" to listOf("\u00E4"),
        "o" to listOf("\u00F6"),
        "u" to listOf("\u00FC"),
        "\u0259" to listOf("\u00E4", "\u00F6", "\u00FC"),
        "c" to listOf("\u00E7", "\u010B", "\u00E7\u0307"),
        "s" to listOf("\u015F"),
        "q" to listOf("q\u0307"),
        "x" to listOf("\u1E8B"),
        "n" to listOf("\u014B"),
        "g" to listOf("\u0121"),
        "z" to listOf("\u01B6"),
    )

    /**
     * Dispatches on page first and on script only for letters, so the number and symbol pages
     * ignore shiftState and the palochka preference. Both when expressions must cover every value,
     * so a new page or script needs a branch here before it compiles.
     */
    fun rows(
        script: KeyboardScript,
        page: KeyboardPage,
        shiftState: ShiftState,
        showGlobeKey: Boolean = true,
        preferLowercasePalochka: Boolean = false,
    ): List<List<KeySpec>> = when (page) {
        KeyboardPage.LETTERS -> when (script) {
            KeyboardScript.CYRILLIC -> cyrillicRows(script, shiftState, showGlobeKey, preferLowercasePalochka)
            // The Russian rows have no palochka key, so applyShift always receives false for that
            // page.
            KeyboardScript.RUSSIAN -> cyrillicRows(script, shiftState, showGlobeKey, preferLowercasePalochka = false)
            KeyboardScript.LATIN_1992 -> latinRows(shiftState, showGlobeKey)
        }
        KeyboardPage.NUMBERS_SYMBOLS -> numbersRows(script, showGlobeKey)
        KeyboardPage.EXTENDED_SYMBOLS -> extendedRows(script, showGlobeKey)
    }

    private fun cyrillicRows(script: KeyboardScript, shiftState: ShiftState, showGlobeKey: Boolean, preferLowercasePalochka: Boolean): List<List<KeySpec>> {
        val russian = script == KeyboardScript.RUSSIAN
        fun makeCyrillicKey(base: String): KeySpec {
            // main serves as both label and output, so the key types exactly what it shows in the
            // current shift state.
            val main = ChechenAlphabet.applyShift(base, shiftState, preferLowercasePalochka)
            // Russian keys ignore cyrillicLongPress and offer only ё on е. When the lowercase
            // palochka is preferred, the palochka key offers capital Ӏ in place of its mapped
            // option.
            val source = when {
                russian -> if (base == "е") listOf("ё") else emptyList()
                base == "\u04C0" && preferLowercasePalochka -> listOf("\u04C0")
                else -> cyrillicLongPress[base] ?: emptyList()
            }
            // Шифт применяется к каждой альтернативе, кроме палочек Ӏ/ӏ, которые остаются как есть.
            val alternatives = source.map { alt ->
                if (alt == "\u04C0" || alt == "\u04CF") alt
                else ChechenAlphabet.applyShift(alt, shiftState, preferLowercasePalochka)
            }.filter { it != main }
            // The id comes from the unshifted base, so it stays stable across shift states, and
            // Russian and Chechen keys for the same letter share it.
            return KeySpec(id = "cyr_$base", kind = KeyKind.CHARACTER, label = main, output = main, longPressOptions = alternatives, widthWeight = 1f)
        }

        val row1 = (if (russian) russianRow1 else cyrillicRow1).map(::makeCyrillicKey)
        val row2 = (if (russian) russianRow2 else cyrillicRow2).map(::makeCyrillicKey)
        val row3 = buildList {
            add(KeySpec("shift", KeyKind.SHIFT, shiftLabel(shiftState), "", widthWeight = 1.25f))
            addAll((if (russian) russianRow3 else cyrillicRow3).map(::makeCyrillicKey))
            add(KeySpec("backspace", KeyKind.BACKSPACE, "⌫", "", widthWeight = 1.25f))
        }
        val row4 = bottomRow(KeySpec("mode_123", KeyKind.MODE_NUMBERS, "123", "", widthWeight = 1.3f), script, showGlobeKey)
        return listOf(row1, row2, row3, row4)
    }

    private fun latinRows(shiftState: ShiftState, showGlobeKey: Boolean): List<List<KeySpec>> {
        fun makeLatinKey(base: String): KeySpec {
            // Kotlin's uppercase() is locale-independent, so the result does not vary with the
            // device language.
            val main = if (shiftState.isUpper()) base.uppercase() else base
            val alternatives = (latinLongPress[base] ?: emptyList()).map { alt ->
                if (shiftState.isUpper()) alt.uppercase() else alt
            }
            return KeySpec("lat_$base", KeyKind.CHARACTER, main, main, alternatives, 1f)
        }
        val row1 = latinRow1.map(::makeLatinKey)
        val row2 = latinRow2.map(::makeLatinKey)
        val row3 = buildList {
            // Side keys are wider here (1.35) than on the Cyrillic pages: nine letters plus 2.7
            // gives 11.7, against 10 for the first row.
            add(KeySpec("shift", KeyKind.SHIFT, shiftLabel(shiftState), "", widthWeight = 1.35f))
            addAll(latinRow3.map(::makeLatinKey))
            add(KeySpec("backspace", KeyKind.BACKSPACE, "⌫", "", widthWeight = 1.35f))
        }
        val row4 = bottomRow(KeySpec("mode_123", KeyKind.MODE_NUMBERS, "123", "", widthWeight = 1.3f), KeyboardScript.LATIN_1992, showGlobeKey)
        return listOf(row1, row2, row3, row4)
    }

    private fun numbersRows(script: KeyboardScript, showGlobeKey: Boolean): List<List<KeySpec>> {
        // Passes neither kind nor output, so these keys rely on KeySpec defaults. Only 1 offers
        // both palochka forms on long press.
        val row1 = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0").map {
            KeySpec(
                id = "num_$it",
                label = it,
                longPressOptions = if (it == "1") listOf("\u04C0", "\u04CF") else emptyList(),
            )
        }
        // Only the dash, ruble and quote keys get popups; every other symbol gets an empty list.
        val row2 = listOf("-", "/", ":", ";", "(", ")", "₽", "&", "@", "\"").map {
            val alts = when (it) {
                "-" -> listOf("—", "–", "_")
                "₽" -> listOf("$", "€", "£", "№")
                "\"" -> listOf("«", "»", "„", "“")
                else -> emptyList()
            }
            KeySpec("sym1_$it", label = it, longPressOptions = alts)
        }
        val row3 = buildList {
            add(KeySpec("mode_ext", KeyKind.MODE_EXTENDED, "#+=", "", widthWeight = 1.35f))
            // The capital palochka sits on this row for every script, Latin included.
            addAll(listOf(".", ",", "?", "!", "'", "\u04C0", "«", "»").map { KeySpec("sym1_r3_$it", label = it) })
            add(KeySpec("backspace", KeyKind.BACKSPACE, "⌫", "", widthWeight = 1.35f))
        }
        // Names the letter page that the key returns to.
        val abcLabel = if (script == KeyboardScript.LATIN_1992) "ABC" else "АБВ"
        val row4 = bottomRow(KeySpec("mode_abc", KeyKind.MODE_LETTERS, abcLabel, "", widthWeight = 1.3f), script, showGlobeKey)
        return listOf(row1, row2, row3, row4)
    }

    private fun extendedRows(script: KeyboardScript, showGlobeKey: Boolean): List<List<KeySpec>> {
        val row1 = listOf("[", "]", "{", "}", "#", "%", "^", "*", "+", "=").map { KeySpec("ext1_$it", label = it) }
        val row2 = listOf("_", "\\", "|", "~", "<", ">", "€", "$", "£", "№").map { KeySpec("ext2_$it", label = it) }
        val row3 = buildList {
            // The left mode key leads back to numbers, so the two symbol pages toggle between each
            // other.
            add(KeySpec("mode_123", KeyKind.MODE_NUMBERS, "123", "", widthWeight = 1.35f))
            addAll(listOf(".", ",", "?", "!", "'", "—", "…", "•").map { KeySpec("ext3_$it", label = it) })
            add(KeySpec("backspace", KeyKind.BACKSPACE, "⌫", "", widthWeight = 1.35f))
        }
        val abcLabel = if (script == KeyboardScript.LATIN_1992) "ABC" else "АБВ"
        val row4 = bottomRow(KeySpec("mode_abc", KeyKind.MODE_LETTERS, abcLabel, "", widthWeight = 1.3f), script, showGlobeKey)
        return listOf(row1, row2, row3, row4)
    }

    /**
     * Shared last row for every page. Only the passed mode key, the script badge, the space label
     * and the globe key vary.
     */
    private fun bottomRow(modeKey: KeySpec, script: KeyboardScript, showGlobeKey: Boolean): List<KeySpec> = buildList {
        add(modeKey)
        if (showGlobeKey) add(KeySpec("globe", KeyKind.GLOBE, "🌐", "", widthWeight = 1.1f))
        add(KeySpec("script", KeyKind.SCRIPT_SWITCH, script.badgeTitle, "", widthWeight = 1.05f))
        add(KeySpec("comma", KeyKind.CHARACTER, ",", ",", listOf("!", "?", "«", "»"), widthWeight = 0.9f))
        // Hiding the globe removes its 1.1 weight and adds 1.0 to space, so the row weighs 10.8
        // with the globe and 10.7 without.
        add(KeySpec("space", KeyKind.SPACE, script.spaceLabel, " ", widthWeight = if (showGlobeKey) 4.0f else 5.0f))
        add(KeySpec("period", KeyKind.CHARACTER, ".", ".", listOf("…", ":", ";", "—", "«", "»"), widthWeight = 0.9f))
        add(KeySpec("return", KeyKind.RETURN, "↵", "\n", widthWeight = 1.55f))
    }

    /**
     * Each state gets a distinct glyph, so a single shift can be told apart from caps lock.
     */
    private fun shiftLabel(shiftState: ShiftState): String = when (shiftState) {
        ShiftState.OFF -> "⇧"
        ShiftState.SHIFTED -> "⬆"
        ShiftState.CAPS_LOCK -> "⇪"
    }
}
