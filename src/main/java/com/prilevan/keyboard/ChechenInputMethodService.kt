/*
 * Runs the keyboard as an Android input method: onCreateInputView builds a suggestion strip above
 * a ChechenKeyboardView, and the view reports taps, repeats, popup picks and space-bar slides back
 * through the Listener methods. Each edit goes through the current InputConnection and then
 * afterEdit, which may switch shift on and calls render. render rebuilds the key rows from the
 * shared script, page and shift fields and refills the strip from the lexicon. onStartInputView
 * rereads KeyboardSettings and resets that state every time a field gains the keyboard, so it must
 * run after onCreateInputView has made the views.
 */
package com.prilevan.keyboard

import android.graphics.drawable.GradientDrawable
import android.inputmethodservice.InputMethodService
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.roundToInt

/** How much text before the cursor the suggestions and the double-space period look at. */
private const val CONTEXT_LENGTH = 64

/**
 * The input method: a suggestion strip above a ChechenKeyboardView, typing through the editor's
 * InputConnection.
 */
internal class ChechenInputMethodService : InputMethodService(), ChechenKeyboardView.Listener {
    private val settings by lazy { KeyboardSettings(this) }
    /**
     * Lazy, so the word list is read on first use; render asks for it only while suggestions are
     * shown, so with suggestions off it is never loaded.
     */
    private val lexicon by lazy { ChechenLexicon.fromRawResource(this) }
    /**
     * Both views stay null until onCreateInputView; every use goes through ?. so calls made
     * earlier leave the screen alone.
     */
    private var keyboardView: ChechenKeyboardView? = null
    private var suggestionStrip: LinearLayout? = null
    /**
     * These fields are the state render draws from; onStartInputView resets all of them for each
     * new field.
     */
    private var script = KeyboardScript.CYRILLIC
    private var page = KeyboardPage.LETTERS
    private var shiftState = ShiftState.OFF
    private var palette = KeyboardPalette.LIGHT
    private var showGlobeKey = true
    private var preferLowercasePalochka = false

    override fun onCreateInputView(): View {
        val strip = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        val view = ChechenKeyboardView(this).also { it.listener = this }
        suggestionStrip = strip
        keyboardView = view
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(HorizontalScrollView(context).apply { addView(strip) })
            addView(view)
        }
    }

    /**
     * Order matters: settings and state are set first, and afterEdit then may turn shift on for
     * the field's start and draws once with all of them.
     */
    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        keyboardView?.apply {
            keyPreviewEnabled = settings.keyPreview
            hapticEnabled = settings.hapticFeedback
            soundEnabled = settings.keySound
        }
        script = settings.defaultScript
        page = KeyboardPage.LETTERS
        shiftState = ShiftState.OFF
        palette = KeyboardPalette.resolve(settings.themeStyle, this)
        // Only when the system offers switching does the layout get a globe key; without it the
        // space key is wider.
        showGlobeKey = shouldOfferSwitchingToNextInputMethod()
        preferLowercasePalochka = settings.preferLowercasePalochka
        afterEdit()
    }

    /**
     * Edits end in afterEdit, so they can trigger auto-capitalization; mode, shift and script keys
     * end in render alone, so shift turned off at a sentence start stays off until the next edit.
     */
    override fun onKeyTap(spec: KeySpec) {
        when (spec.kind) {
            // Edits show the new state themselves; the other keys change it and render below.
            KeyKind.CHARACTER -> return commit(spec.output)
            KeyKind.BACKSPACE -> return onBackspaceRepeat()
            KeyKind.SPACE -> return typeSpace()
            KeyKind.RETURN -> {
                // A null action means the field wants a new line, so "\n" is typed instead of
                // running an action.
                val action = editorAction() ?: return commit("\n")
                currentInputConnection?.performEditorAction(action)
                return
            }
            KeyKind.GLOBE -> {
                switchToNextInputMethod(false)
                return
            }
            // Each tap steps OFF to SHIFTED to CAPS_LOCK and back to OFF.
            KeyKind.SHIFT -> shiftState = when (shiftState) {
                ShiftState.OFF -> ShiftState.SHIFTED
                ShiftState.SHIFTED -> ShiftState.CAPS_LOCK
                ShiftState.CAPS_LOCK -> ShiftState.OFF
            }
            KeyKind.MODE_NUMBERS -> page = KeyboardPage.NUMBERS_SYMBOLS
            KeyKind.MODE_EXTENDED -> page = KeyboardPage.EXTENDED_SYMBOLS
            KeyKind.MODE_LETTERS -> page = KeyboardPage.LETTERS
            // The badge names where the key goes: Cyrillic to Russian, the others back to Cyrillic.
            KeyKind.SCRIPT_SWITCH -> script = if (script == KeyboardScript.CYRILLIC) KeyboardScript.RUSSIAN else KeyboardScript.CYRILLIC
        }
        render()
    }

    /**
     * Serves a single tap and each repeat while the key is held. A selection is replaced by an
     * empty commit; otherwise one character before the cursor is deleted, and with nothing before
     * it nothing changes.
     */
    override fun onBackspaceRepeat() {
        val ic = currentInputConnection ?: return
        if (ic.getSelectedText(0).isNullOrEmpty()) ic.deleteSurroundingText(1, 0) else ic.commitText("", 1)
        afterEdit()
    }

    override fun onPopupOptionSelected(text: String) = commit(text)

    /**
     * The extracted selection counts from startOffset, so the moved position is clamped into the
     * extracted text and then shifted by startOffset to an absolute one. Example: in "5   дош. "
     * (9 chars) with the cursor at 3, a large rightward step count clamps to 9. Setting start and
     * end equal leaves no selection.
     */
    override fun onSpaceCursorMove(steps: Int) {
        val ic = currentInputConnection ?: return
        val extracted = ic.getExtractedText(ExtractedTextRequest(), 0) ?: return
        val position = (extracted.selectionEnd + steps).coerceIn(0, extracted.text.length) + extracted.startOffset
        ic.setSelection(position, position)
        afterEdit()
    }

    private fun commit(text: String) {
        // Returns only when there is no connection; a one-shot SHIFTED ends after one committed
        // text, while CAPS_LOCK lasts.
        currentInputConnection?.commitText(text, 1) ?: return
        if (shiftState == ShiftState.SHIFTED) shiftState = ShiftState.OFF
        afterEdit()
    }

    /** With doubleSpacePeriod, a space right after a word and one space becomes ". ". */
    private fun typeSpace() {
        val before = textBeforeCursor()
        // Example: before "дош " ends in a space with the letter "ш" before it, so that space is
        // deleted and ". " committed, giving "дош. "; after "5 " the digit is not a letter and a
        // plain space is typed.
        if (settings.doubleSpacePeriod && before.endsWith(" ") && before.dropLast(1).lastOrNull()?.isLetter() == true) {
            // The earlier space goes first, so the result keeps a single space after the period.
            currentInputConnection?.deleteSurroundingText(1, 0)
            commit(". ")
        } else {
            commit(" ")
        }
    }

    /** The editor's action for the return key, or null where it wants a new line. */
    private fun editorAction(): Int? {
        val options = currentInputEditorInfo?.imeOptions ?: return null
        val action = options and EditorInfo.IME_MASK_ACTION
        // With this flag return always types a new line, even if an action is set.
        if (options and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) return null
        // NONE and UNSPECIFIED are treated like no action at all, so return types a new line.
        return action.takeUnless { it == EditorInfo.IME_ACTION_NONE || it == EditorInfo.IME_ACTION_UNSPECIFIED }
    }

    /**
     * The label follows editorAction, so it always matches what the return key will do; DONE and
     * any action not listed get the last label.
     */
    private fun returnLabel(): String = when (editorAction()) {
        null -> "↵"
        EditorInfo.IME_ACTION_GO -> "Перейти"
        EditorInfo.IME_ACTION_SEARCH -> "Найти"
        EditorInfo.IME_ACTION_SEND -> "Отправить"
        EditorInfo.IME_ACTION_NEXT -> "Далее"
        EditorInfo.IME_ACTION_PREVIOUS -> "Назад"
        else -> "Готово"
    }

    /**
     * Up to CONTEXT_LENGTH characters; empty when there is no connection or the editor returns
     * null.
     */
    private fun textBeforeCursor(): String =
        currentInputConnection?.getTextBeforeCursor(CONTEXT_LENGTH, 0)?.toString().orEmpty()

    /** Turns shift on where the editor asks for a capital, then shows the keys and suggestions. */
    private fun afterEdit() {
        val ic = currentInputConnection
        val info = currentInputEditorInfo
        // Applies only from OFF, so caps lock is never turned into a one-shot shift. A nonzero
        // getCursorCapsMode means the field's inputType asks for a capital at the cursor, e.g.
        // after ". " in a field with CAP_SENTENCES.
        if (settings.autoCapitalize && shiftState == ShiftState.OFF && ic != null && info != null &&
            ic.getCursorCapsMode(info.inputType) != 0
        ) {
            shiftState = ShiftState.SHIFTED
        }
        render()
    }

    /**
     * Every call builds the rows and the strip afresh from the current fields; nothing from the
     * last draw is kept.
     */
    private fun render() {
        keyboardView?.setState(
            ChechenLayout.rows(script, page, shiftState, showGlobeKey, preferLowercasePalochka),
            palette,
            returnLabel(),
        )
        val strip = suggestionStrip ?: return
        strip.removeAllViews()
        // The strip's parent is the HorizontalScrollView from onCreateInputView; its visibility
        // hides or shows the whole suggestion bar.
        val bar = strip.parent as View
        bar.visibility = if (settings.showSuggestions) View.VISIBLE else View.GONE
        // Returning before lexicon.candidates means a hidden bar does no lookup.
        if (bar.visibility != View.VISIBLE) return
        bar.setBackgroundColor(palette.background)
        // gap is 4dp: chips get 12dp by 8dp padding, a 16dp corner radius and 4dp margins.
        val gap = dp(4f)
        lexicon.candidates(textBeforeCursor(), shiftState, preferLowercasePalochka).forEach { candidate ->
            strip.addView(TextView(this).apply {
                text = candidate.text
                setTextColor(palette.keyText)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(gap * 3, gap * 2, gap * 3, gap * 2)
                background = GradientDrawable().apply {
                    // Digraph completions get their own chip color so they stand apart from whole
                    // words.
                    setColor(if (candidate.isDigraphCompletion) palette.chipDigraphBg else palette.chipBg)
                    cornerRadius = gap * 4f
                }
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(gap, gap, 0, gap) }
                setOnClickListener { pick(candidate) }
            })
        }
    }

    /** A digraph replaces the character before the cursor; a word replaces the typed prefix. */
    private fun pick(candidate: KeyboardCandidate) {
        val ic = currentInputConnection ?: return
        if (candidate.isDigraphCompletion) {
            // Example: with "х" typed, the "хӏ" chip deletes "х" and commits "хӏ".
            ic.deleteSurroundingText(1, 0)
            commit(candidate.text)
        } else {
            // Example: after "хӏ" the word chip "хӏара" deletes the two-character prefix and
            // commits "хӏара "; because it goes through commit, a one-shot shift also ends.
            ic.deleteSurroundingText(ChechenLexicon.extractTrailingPrefix(textBeforeCursor()).length, 0)
            commit(candidate.text + " ")
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).roundToInt()
}
