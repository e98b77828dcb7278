/*
 * Lays out rows of key views and runs every touch gesture itself: taps, a long-press options
 * popup, backspace auto-repeat, a space-bar cursor swipe and a key preview bubble. setState builds
 * or rebinds the KeyView children, and onMeasure and onLayout share layoutKeys to size them by
 * width weight. onInterceptTouchEvent sends each gesture to onTouchEvent. Only one pointer is
 * tracked, held in pointerId, activeKey and the popup fields. resetGesture clears all of that
 * state; it runs at each DOWN, on CANCEL, when the finger leaves a key, when the key set changes
 * and on detach. Results leave the view only through Listener.
 */
package com.prilevan.keyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Sentinel held by pointerId while no gesture is tracked. onInterceptTouchEvent tests against it.
 */
private const val NO_POINTER = -1

/**
 * Keyboard view that owns all touch handling itself and tracks a single active pointer.
 */
internal class ChechenKeyboardView(context: Context) : ViewGroup(context) {
    /**
     * onKeyTap comes from a KeyView click, onBackspaceRepeat from the repeat runnable,
     * onPopupOptionSelected from a popup pick, and onSpaceCursorMove from a swipe along the space
     * bar.
     */
    interface Listener {
        fun onKeyTap(spec: KeySpec)
        fun onBackspaceRepeat()
        fun onPopupOptionSelected(text: String)
        fun onSpaceCursorMove(steps: Int)
    }

    var listener: Listener? = null
    /**
     * Also gates the long-press haptic in longPress, which does not go through performFeedback.
     */
    var hapticEnabled: Boolean = true
    var soundEnabled: Boolean = true
    /**
     * Checked only at DOWN, and only for CHARACTER keys.
     */
    var keyPreviewEnabled: Boolean = true

    private var palette: KeyboardPalette = KeyboardPalette.LIGHT
    /**
     * Shown on RETURN keys in place of the spec label. bind also compares it with its default to
     * pick the spoken description.
     */
    private var returnLabel: String = "\u21B5"
    private var keyRows: List<List<KeyView>> = emptyList()
    /**
     * System touch slop in pixels. It is the margin for staying on a key and the distance a drag
     * must cover before the popup selection moves.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var pointerId = NO_POINTER
    private var activeKey: KeyView? = null
    /**
     * X at DOWN. The space swipe measures its total horizontal travel from here.
     */
    private var pointerDownX = 0f
    /**
     * popupStartX and popupStartY record the DOWN position. updateSelection uses them to leave the
     * preselected option in place until the finger has moved past touchSlop.
     */
    private var popupStartX = 0f
    private var popupStartY = 0f
    private var previewPopup: PopupWindow? = null
    private var optionsPopup: PopupWindow? = null
    private var optionViews: List<TextView> = emptyList()
    /**
     * Index into optionViews. -1 means nothing is selected, and a release then emits no option.
     */
    private var selectedOption = -1
    private var popupSelectionMoved = false
    /**
     * Set once a space swipe has moved the cursor, so the release that follows is not also a space
     * tap.
     */
    private var spaceSwipeActive = false
    /**
     * Part of the drag already turned into cursor steps, in pixels. Only the remainder counts
     * toward new steps.
     */
    private var spaceSwipeDistance = 0f
    /**
     * Set once the first repeat fires, so lifting the finger does not delete one more character as
     * a tap.
     */
    private var repeatedBackspace = false

    /**
     * Runs after the long-press timeout while a key with options is held. It replaces the preview
     * with a non-selectable popup that has the default option preselected, so dragging picks an
     * option. If resetGesture has already cleared the key, it does nothing.
     */
    private val longPress = Runnable {
        val key = activeKey ?: return@Runnable
        dismissPreview()
        showOptions(key, selectable = false)
        if (hapticEnabled) performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
    /**
     * First runs 360 ms after DOWN, then reposts itself every 75 ms. It stops when resetGesture
     * removes it, or on its next run once the active key is no longer a backspace.
     */
    private val repeatBackspace = object : Runnable {
        override fun run() {
            if (activeKey?.spec?.kind != KeyKind.BACKSPACE) return
            repeatedBackspace = true
            listener?.onBackspaceRepeat()
            postDelayed(this, 75)
        }
    }

    init {
        // Kept LTR whatever the locale. layoutKeys places keys at absolute left-to-right
        // positions.
        layoutDirection = LAYOUT_DIRECTION_LTR
        // The container is hidden from accessibility. Each KeyView sets itself to YES, so the keys
        // are exposed one by one.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun setState(newRows: List<List<KeySpec>>, newPalette: KeyboardPalette, returnKeyLabel: String) {
        // Returns early, with no relayout, when the palette, the return label and the rows of
        // specs all compare equal with ==.
        if (palette == newPalette && returnLabel == returnKeyLabel && keyRows.map { row -> row.map { it.spec } } == newRows) return
        palette = newPalette
        returnLabel = returnKeyLabel
        setBackgroundColor(palette.background)

        val currentIds = keyRows.map { row -> row.map { it.spec.id } }
        val newIds = newRows.map { row -> row.map { it.id } }
        // Nested id lists are equal only if every row has the same length, so rebinding by index
        // stays inside keyRows. Keeping the views also keeps any gesture in progress, for example
        // when a shift toggle changes labels but not ids.
        if (newIds == currentIds) {
            newRows.forEachIndexed { rowIndex, specs ->
                specs.forEachIndexed { columnIndex, spec ->
                    keyRows[rowIndex][columnIndex].bind(spec)
                }
            }
        } else {
            // The gesture is reset first so that activeKey and any popup do not refer to a view
            // that is about to be removed.
            resetGesture()
            removeAllViews()
            keyRows = newRows.map { specs ->
                specs.map { spec -> KeyView(spec).also(::addView) }
            }
        }
        requestLayout()
    }

    /**
     * The preferred height is 176dp in landscape and 224dp in portrait, limited by the parent
     * through resolveSize. The width is taken from the spec in any mode. Children are then
     * measured exactly with the bounds layoutKeys will lay them out at.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val preferredHeight = dp(if (landscape) 176f else 224f)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = resolveSize(preferredHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        layoutKeys(width, height, measureOnly = true)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutKeys(right - left, bottom - top, measureOnly = false)
    }

    /**
     * Rows share the height equally. Keys in a row share the usable width in proportion to
     * widthWeight, with a fixed 3dp gap between keys and 4dp at each side. Example at 1px per dp:
     * width 400 and four keys of equal weight give usable = 400 - 8 - 9 = 383, about 95.75 each,
     * so the first key spans 4 to 100 and the second starts at 103. The measure pass and the
     * layout pass compute identical bounds.
     */
    private fun layoutKeys(width: Int, height: Int, measureOnly: Boolean) {
        if (keyRows.isEmpty()) return
        val outer = dp(4f)
        val topPadding = dp(5f)
        val horizontalGap = dp(3f)
        val verticalGap = dp(5f)
        // coerceAtLeast keeps the row height from going negative when the height is smaller than
        // the padding and gaps. Example: height 224 with 4 rows gives (224 - 10 - 15) / 4 = 49.75.
        val rowHeight = ((height - topPadding * 2 - verticalGap * (keyRows.size - 1)).coerceAtLeast(0)
            .toFloat() / keyRows.size)

        keyRows.forEachIndexed { rowIndex, keys ->
            val rowTop = (topPadding + rowIndex * (rowHeight + verticalGap)).roundToInt()
            val rowBottom = (rowTop + rowHeight).roundToInt()
            val totalWeight = keys.sumOf { it.spec.widthWeight.toDouble() }.toFloat()
            val usable = (width - outer * 2 - horizontalGap * (keys.size - 1)).coerceAtLeast(0)
            // The cursor stays a float and each edge is rounded on its own, so rounding error does
            // not build up along the row. Because the gap is a whole number of pixels, each left
            // edge sits exactly one gap after the previous right edge.
            var cursor = outer.toFloat()
            keys.forEach { key ->
                val left = cursor.roundToInt()
                cursor += usable * (key.spec.widthWeight / totalWeight)
                val right = cursor.roundToInt()
                if (measureOnly) {
                    key.measure(
                        MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rowBottom - rowTop, MeasureSpec.EXACTLY),
                    )
                } else {
                    key.layout(left, rowTop, right, rowBottom)
                }
                cursor += horizontalGap
            }
        }
    }

    /**
     * Claims every DOWN and every event while a pointer is tracked, so key views never see touches
     * directly. A touch tap reaches a key only through performClick in releasePointer.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        ev.actionMasked == MotionEvent.ACTION_DOWN || pointerId != NO_POINTER

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Clears whatever the previous gesture left behind before the new key is chosen.
                resetGesture()
                // Returning false on a DOWN outside every key means the rest of that gesture is
                // not delivered here. pointerId stays NO_POINTER.
                val key = findKey(event.x, event.y) ?: return false
                pointerId = event.getPointerId(0)
                pointerDownX = event.x
                popupStartX = event.x
                popupStartY = event.y
                activeKey = key
                key.isPressed = true
                if (key.spec.kind == KeyKind.CHARACTER && keyPreviewEnabled) showPreview(key)
                if (key.spec.longPressOptions.isNotEmpty()) {
                    // A long press is scheduled only for keys that have options. Releasing or
                    // leaving the key removes it in resetGesture.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                }
                if (key.spec.kind == KeyKind.BACKSPACE) postDelayed(repeatBackspace, 360)
                true
            }
            // Extra fingers are consumed but ignored. The first pointer stays the tracked one.
            MotionEvent.ACTION_POINTER_DOWN -> true
            MotionEvent.ACTION_MOVE -> {
                // findPointerIndex returns -1 when the tracked pointer is not in the event, for
                // example after a reset, and the move is then dropped.
                val index = event.findPointerIndex(pointerId)
                if (index >= 0) movePointer(event.getX(index), event.getY(index))
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val index = event.actionIndex
                // Only the tracked pointer's lift ends the gesture. Another finger lifting changes
                // nothing.
                if (event.getPointerId(index) == pointerId) {
                    releasePointer(event.getX(index), event.getY(index))
                }
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                // The gesture is dropped without emitting anything.
                resetGesture()
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    /**
     * Hit test with a small fixed margin of 2dp horizontally and 3dp vertically, so most touches
     * that land in the 3dp and 5dp gaps still reach a key. Where two expanded areas overlap, the
     * first key in row order wins.
     */
    private fun findKey(x: Float, y: Float): KeyView? {
        val slopX = dp(2f)
        val slopY = dp(3f)
        return keyRows.asSequence().flatten().firstOrNull { key ->
            x >= key.left - slopX && x < key.right + slopX &&
                y >= key.top - slopY && y < key.bottom + slopY
        }
    }

    /**
     * Uses the larger system slop, so a finger can drift a little off a held key without
     * cancelling it.
     */
    private fun containsWithSlop(key: KeyView, x: Float, y: Float): Boolean =
        x >= key.left - touchSlop && x < key.right + touchSlop &&
            y >= key.top - touchSlop && y < key.bottom + touchSlop

    private fun movePointer(x: Float, y: Float) {
        val key = activeKey ?: return
        // While the options popup is open, a drag only moves the selection.
        if (optionsPopup != null) {
            updateSelection(x, y)
            return
        }
        // Example at 1px per dp, so a step is 12px: a drag to +30 gives 2 steps and
        // spaceSwipeDistance becomes 24. At +37 it gives 1 more step, for 36. Back at -13 it gives
        // (-13 - 36) / 12, truncated to -4 steps. The space bar never cancels for leaving its
        // bounds.
        if (key.spec.kind == KeyKind.SPACE) {
            // Sliding along the space bar moves the cursor one step per 12dp.
            val totalDelta = x - pointerDownX
            val stepWidth = dp(12f).coerceAtLeast(1)
            val steps = ((totalDelta - spaceSwipeDistance) / stepWidth).toInt()
            if (steps != 0) {
                spaceSwipeActive = true
                spaceSwipeDistance += steps * stepWidth
                listener?.onSpaceCursorMove(steps)
            }
            return
        }
        // Leaving the key cancels everything: the pending long press, the backspace repeat and the
        // tap on release, since activeKey is then null.
        if (!containsWithSlop(key, x, y)) resetGesture()
    }

    /**
     * The order matters. The final position updates the selection, then the chosen text and the
     * cancel flags are read, then resetGesture runs, and only then is the result emitted.
     * resetGesture clears optionViews, so the text has to be read before it.
     */
    private fun releasePointer(x: Float, y: Float) {
        val key = activeKey
        if (optionsPopup != null) updateSelection(x, y)
        // Null when no popup is open or selectedOption is -1.
        val selected = optionsPopup?.let { optionViews.getOrNull(selectedOption)?.text?.toString() }
        // A tap is suppressed if the popup was open, the space bar swiped, or backspace had
        // already repeated.
        val cancelledByGesture = key == null || optionsPopup != null || spaceSwipeActive || repeatedBackspace
        val tappedSameKey = key != null && !cancelledByGesture && containsWithSlop(key, x, y)
        resetGesture()
        when {
            selected != null -> {
                performFeedback()
                listener?.onPopupOptionSelected(selected)
            }
            // performClick runs the KeyView click listener, which gives feedback and calls
            // onKeyTap.
            tappedSameKey && key != null -> key.performClick()
        }
    }

    /**
     * Can run with no gesture active. Each step handles already-cleared state.
     */
    private fun resetGesture() {
        removeCallbacks(longPress)
        removeCallbacks(repeatBackspace)
        dismissPreview()
        dismissOptions()
        activeKey?.isPressed = false
        activeKey = null
        pointerId = NO_POINTER
        popupSelectionMoved = false
        spaceSwipeActive = false
        spaceSwipeDistance = 0f
        repeatedBackspace = false
    }

    override fun onDetachedFromWindow() {
        // Removes the pending runnables and dismisses the popups so they do not outlast the
        // window.
        resetGesture()
        super.onDetachedFromWindow()
    }

    /**
     * Shared by key taps and option picks, each gated by its own setting.
     */
    private fun performFeedback() {
        if (hapticEnabled) performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        if (soundEnabled) playSoundEffect(SoundEffectConstants.CLICK)
    }

    private fun showPreview(key: KeyView) {
        dismissPreview()
        val preview = TextView(context).apply {
            text = key.spec.label
            setTextColor(palette.keyText)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            gravity = Gravity.CENTER
            background = rounded(palette.popupBg, 8f)
        }
        // A non-focusable bubble of 46 by 54 dp over the key, so touches keep coming to this view.
        previewPopup = showPopup(preview, key, dp(46f), dp(54f), focusable = false)
    }

    private fun showOptions(key: KeyView, selectable: Boolean) {
        dismissOptions()
        val options = key.spec.longPressOptions
        if (options.isEmpty()) return
        val horizontalPadding = dp(5f)
        // Each cell is at most 44dp, and shrinks so that all cells fit in the view width. Example:
        // width 400 with 10 options gives (400 - 10) / 10 = 39.
        val cell = minOf(dp(44f), ((width - horizontalPadding * 2) / options.size).coerceAtLeast(1))
        val popupHeight = dp(46f)
        val popupWidth = cell * options.size + horizontalPadding * 2
        val keyCenter = (key.left + key.right) / 2
        // The popup is first placed with the first option over the key's center. If that would
        // pass the right edge, the options are shown reversed and the default index becomes the
        // last one, so options[0] still sits over the key, now at the right end of the popup.
        val wouldOverflowRight = keyCenter - horizontalPadding - cell / 2 + popupWidth > width
        val defaultIndex = if (wouldOverflowRight) options.lastIndex else 0
        val displayedOptions = if (wouldOverflowRight) options.asReversed() else options
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
            background = rounded(palette.popupBg, 10f)
        }
        optionViews = displayedOptions.map { option ->
            TextView(context).apply {
                text = option
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                layoutParams = LinearLayout.LayoutParams(cell, popupHeight)
                if (selectable) {
                    isFocusable = true
                    setOnClickListener {
                        dismissOptions()
                        performFeedback()
                        listener?.onPopupOptionSelected(option)
                    }
                }
                panel.addView(this)
            }
        }
        // From a touch long press, the default option is preselected, so a release without moving
        // picks options[0]. The accessibility path starts with nothing selected and focuses that
        // option instead.
        selectedOption = if (selectable) -1 else defaultIndex
        highlightSelection()
        val popup = showPopup(
            panel,
            key,
            popupWidth,
            popupHeight + horizontalPadding * 2,
            selectable,
            horizontalPadding + defaultIndex * cell + cell / 2,
        )
        optionsPopup = popup
        popup.setOnDismissListener {
            // The fields are cleared only if this popup is still the current one. A later
            // showOptions may already have replaced it, and dismissOptions clears the fields
            // before dismissing.
            if (optionsPopup === popup) {
                optionsPopup = null
                optionViews = emptyList()
            }
        }
        if (selectable) optionViews.getOrNull(defaultIndex)?.requestFocus()
    }

    /**
     * The popup is positioned relative to the key's left edge and clamped within this view's
     * width. The y offset, measured from the key's bottom, puts the popup's bottom 4dp above the
     * key's top.
     */
    private fun showPopup(
        content: View,
        key: KeyView,
        popupWidth: Int,
        popupHeight: Int,
        focusable: Boolean,
        anchorOffset: Int = popupWidth / 2,
    ): PopupWindow {
        val desiredStart = (key.left + key.right) / 2 - anchorOffset
        val screenEnd = (width - popupWidth).coerceAtLeast(0)
        val start = desiredStart.coerceIn(0, screenEnd)
        val xOffset = start - key.left
        return PopupWindow(content, popupWidth, popupHeight, focusable).apply {
            // A non-focusable popup takes no touches, so the drag stays with this view. A
            // focusable one takes touches and closes on a touch outside it.
            isTouchable = focusable
            isOutsideTouchable = focusable
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            elevation = dp(8f).toFloat()
            showAsDropDown(key, xOffset, -key.height - popupHeight - dp(4f), Gravity.LEFT)
        }
    }

    private fun updateSelection(x: Float, y: Float) {
        if (!popupSelectionMoved) {
            // Until the finger moves past touchSlop from DOWN, the preselected option is left
            // alone.
            popupSelectionMoved = abs(x - popupStartX) > touchSlop || abs(y - popupStartY) > touchSlop
            if (!popupSelectionMoved) return
        }
        // Screen positions are not usable until every option view has been laid out.
        if (optionViews.any { it.width == 0 }) return
        val rootLocation = IntArray(2)
        getLocationOnScreen(rootLocation)
        val screenX = rootLocation[0] + x
        val screenY = rootLocation[1] + y
        val key = activeKey ?: return
        optionViews.firstOrNull()?.getLocationOnScreen(rootLocation)
        val optionsTop = rootLocation[1]
        // Outside the selection zone, meaning past the view's sides plus slop, below the key or
        // above the options, nothing is selected, so a release inserts nothing.
        if (x < -touchSlop || x > width + touchSlop ||
            y > key.bottom + touchSlop || screenY < optionsTop - touchSlop
        ) {
            if (selectedOption != -1) {
                selectedOption = -1
                highlightSelection()
            }
            return
        }
        // The nearest option is chosen by horizontal distance to each option's center only.
        var best = -1
        var bestDistance = Float.MAX_VALUE
        optionViews.forEachIndexed { index, view ->
            view.getLocationOnScreen(rootLocation)
            val centerX = rootLocation[0] + view.width / 2f
            val distance = abs(screenX - centerX)
            if (distance < bestDistance) {
                bestDistance = distance
                best = index
            }
        }
        if (best != selectedOption) {
            selectedOption = best
            highlightSelection()
        }
    }

    private fun highlightSelection() {
        optionViews.forEachIndexed { index, view ->
            val selected = index == selectedOption
            view.setTextColor(if (selected) palette.popupSelectedText else palette.keyText)
            view.background = if (selected) rounded(palette.popupSelectedBg, 7f) else null
        }
    }

    private fun dismissPreview() {
        previewPopup?.dismiss()
        previewPopup = null
    }

    /**
     * The fields are cleared before dismiss runs, so the popup's dismiss listener finds another
     * popup, or none, and leaves the fields alone.
     */
    private fun dismissOptions() {
        val popup = optionsPopup
        optionsPopup = null
        optionViews = emptyList()
        popup?.dismiss()
    }

    private fun rounded(color: Int, radius: Float): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(radius).toFloat()
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).roundToInt()

    /**
     * Inner class, so bind and drawing read the outer palette, returnLabel and listener as they
     * are at that moment.
     */
    private inner class KeyView(spec: KeySpec) : TextView(context) {
        // Replaced on each bind. The click listener reads it when the click happens, not when the
        // key was created.
        var spec: KeySpec = spec
        private val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.RIGHT
            typeface = Typeface.DEFAULT_BOLD
        }

        init {
            gravity = Gravity.CENTER
            maxLines = 1
            includeFontPadding = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            isFocusable = true
            // The framework click sound is off for keys. performFeedback plays the click from the
            // parent only when soundEnabled is true.
            isSoundEffectsEnabled = false
            setOnClickListener {
                performFeedback()
                listener?.onKeyTap(this@KeyView.spec)
            }
            bind(spec)
        }

        fun bind(newSpec: KeySpec) {
            spec = newSpec
            text = if (spec.kind == KeyKind.RETURN) returnLabel else spec.label
            contentDescription = when (spec.kind) {
                // Among character keys, only the bare palochka label gets a description. Other
                // keys have none set here.
                KeyKind.CHARACTER -> if (spec.label == "\u04C0") "\u041F\u0430\u043B\u043E\u0447\u043A\u0430 \u04C0" else null
                KeyKind.SPACE -> "\u041F\u0440\u043E\u0431\u0435\u043B, ${spec.label}"
                // With the default return label a fixed description is used. Otherwise the label
                // text itself is read.
                KeyKind.RETURN -> if (returnLabel == "\u21B5") "\u0412\u0432\u043E\u0434" else returnLabel
                KeyKind.GLOBE -> "\u0421\u043C\u0435\u043D\u0438\u0442\u044C \u043A\u043B\u0430\u0432\u0438\u0430\u0442\u0443\u0440\u0443"
                KeyKind.MODE_NUMBERS -> "\u0426\u0438\u0444\u0440\u044B \u0438 \u0437\u043D\u0430\u043A\u0438"
                KeyKind.MODE_LETTERS -> "\u0411\u0443\u043A\u0432\u044B"
                KeyKind.MODE_EXTENDED -> "\u0414\u043E\u043F\u043E\u043B\u043D\u0438\u0442\u0435\u043B\u044C\u043D\u044B\u0435 \u0437\u043D\u0430\u043A\u0438"
                KeyKind.SCRIPT_SWITCH -> "\u0421\u043C\u0435\u043D\u0438\u0442\u044C \u044F\u0437\u044B\u043A"
                // For SHIFT, the description is chosen by the label glyph.
                KeyKind.SHIFT -> when (spec.label) {
                    "\u21EA" -> "\u0417\u0430\u0433\u043B\u0430\u0432\u043D\u044B\u0435 \u0431\u0443\u043A\u0432\u044B \u0432\u043A\u043B\u044E\u0447\u0435\u043D\u044B"
                    "\u2B06" -> "\u0421\u043B\u0435\u0434\u0443\u044E\u0449\u0430\u044F \u0431\u0443\u043A\u0432\u0430 \u0437\u0430\u0433\u043B\u0430\u0432\u043D\u0430\u044F"
                    else -> "\u0417\u0430\u0433\u043B\u0430\u0432\u043D\u0430\u044F \u0431\u0443\u043A\u0432\u0430"
                }
                KeyKind.BACKSPACE -> "\u0423\u0434\u0430\u043B\u0438\u0442\u044C"
            }
            // Set only for keys with options. Touches are intercepted by the parent, so this runs
            // through performLongClick, such as the accessibility long-click action below, and
            // opens a selectable popup.
            setOnLongClickListener(
                if (spec.longPressOptions.isEmpty()) {
                    null
                } else {
                    OnLongClickListener {
                        showOptions(this@KeyView, selectable = true)
                        true
                    }
                },
            )
            isLongClickable = spec.longPressOptions.isNotEmpty()
            setTextColor(if (spec.kind == KeyKind.RETURN) palette.accentText else palette.keyText)
            val baseColor = when (spec.kind) {
                KeyKind.CHARACTER, KeyKind.SPACE -> palette.charKey to palette.charKeyPressed
                KeyKind.RETURN -> palette.accentKey to palette.accentKeyPressed
                else -> palette.specialKey to palette.specialKeyPressed
            }
            // The first matching state wins: pressed, then focused, then the default. Pressed is
            // set by the parent at DOWN.
            background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), rounded(baseColor.second, 6f))
                addState(intArrayOf(android.R.attr.state_focused), rounded(baseColor.second, 6f))
                addState(intArrayOf(), rounded(baseColor.first, 6f))
            }
            fitLabel()
        }

        // Reported to accessibility services as a Button.
        override fun getAccessibilityClassName(): CharSequence = Button::class.java.name

        // The long-click action is added only when the key has options.
        override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(info)
            if (isLongClickable) {
                info.addAction(
                    AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_LONG_CLICK,
                        "\u0412\u0430\u0440\u0438\u0430\u043D\u0442\u044B \u0441\u0438\u043C\u0432\u043E\u043B\u0430",
                    ),
                )
            }
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // The label is fitted again once the real width is known.
            fitLabel()
        }

        // Starts again from the base size for the key kind each time, then scales down to fit
        // within the width less 3dp. Example: available 57px and a measured label of 76px scale
        // the size by 0.75.
        private fun fitLabel() {
            val baseSize = when (spec.kind) {
                KeyKind.SPACE -> 13.5f
                KeyKind.MODE_NUMBERS, KeyKind.MODE_LETTERS, KeyKind.MODE_EXTENDED -> 13.5f
                KeyKind.SCRIPT_SWITCH -> 13.5f
                KeyKind.RETURN -> 13.5f
                KeyKind.CHARACTER -> 20f
                else -> 18f
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, baseSize)
            // Before layout the width is 0, so the base size is kept.
            if (width <= dp(3f)) return
            val available = width - dp(3f)
            val measured = paint.measureText(text.toString())
            if (measured > available) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * available / measured)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The first long-press option is drawn as a small hint in the top-right corner,
            // right-aligned 3dp from the edge with its baseline at 10dp.
            val hint = spec.longPressOptions.firstOrNull() ?: return
            hintPaint.color = palette.hintText
            hintPaint.textSize = dp(9f).toFloat()
            canvas.drawText(hint, width - dp(3f).toFloat(), dp(10f).toFloat(), hintPaint)
        }
    }
}
