/*
 * The constructor runs setup in a fixed order: configure and focus the test field, start input
 * with the field's connection, create the input view, attach it to the activity, then call
 * onStartInputView so render has views to fill. The getters after init read the live view tree
 * each time, so they see the state after the last tap. tap builds down, optional hold, optional
 * move and up events at the key's center and then idles the main looper so posted work finishes
 * before the caller checks the text.
 */
package com.prilevan.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part in Robolectric: starts ChechenInputMethodService on MainActivity's test
 * field as Android would, attaches the input view to the activity's window (the service's own
 * window can't be shown here) and presses keys with real touches.
 */
internal class KeyboardHost(configureField: (EditText) -> Unit = {}) {
    // setup takes the activity through its start-up lifecycle, so the test field exists.
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val testField: EditText = activity.findViewById(R.id.keyboard_test_input)!!
    val service: ChechenInputMethodService = Robolectric.buildService(ChechenInputMethodService::class.java).create().get()
    val input: View
    val keyboard: ChechenKeyboardView

    init {
        // Configuring before onCreateInputConnection lets the EditorInfo carry the field's
        // inputType and imeOptions.
        configureField(testField)
        testField.requestFocus()
        val info = EditorInfo()
        // Starting input gives the service its current connection and editor info, which every
        // edit and afterEdit use.
        service.onCreateInputMethodInterface().startInput(testField.onCreateInputConnection(info), info)
        input = service.onCreateInputView()
        activity.addContentView(input, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Must follow onCreateInputView, or render would find no views to draw into.
        service.onStartInputView(info, false)
        keyboard = descendants(input).filterIsInstance<ChechenKeyboardView>().single()
        // Runs queued main-looper work before the first tap.
        idle()
    }

    val text: String get() = testField.text.toString()
    val strip: ViewGroup get() = descendants(input).filterIsInstance<HorizontalScrollView>().single().getChildAt(0) as ViewGroup
    val chips: List<TextView> get() = (0 until strip.childCount).map { strip.getChildAt(it) as TextView }
    val keys: List<TextView> get() = (0 until keyboard.childCount).map { keyboard.getChildAt(it) as TextView }
    // Keys sharing a top coordinate form one row; each row becomes its labels joined by spaces.
    val rows: List<String> get() = keys.groupBy { it.top }.values.map { row -> row.joinToString(" ") { it.text } }

    // Reads the key view's spec through its getter by reflection.
    fun spec(key: View): KeySpec = key.javaClass.getMethod("getSpec").apply { isAccessible = true }.invoke(key) as KeySpec

    fun key(id: String): TextView = keys.single { spec(it).id == id }

    /** Presses the key with this ChechenLayout id; holds it for [holdMillis] and slides it by [dragX] first. */
    fun tap(id: String, holdMillis: Long = 0, dragX: Float = 0f) {
        val key = key(id)
        val x = (key.left + key.right) / 2f
        val y = (key.top + key.bottom) / 2f
        val downTime = SystemClock.uptimeMillis()
        touch(downTime, MotionEvent.ACTION_DOWN, x, y)
        // Advances the main looper's clock so timed callbacks such as long press and key repeat
        // run while the key is down.
        if (holdMillis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis))
        // The move keeps the original downTime so the view sees one gesture, and the up is sent at
        // the dragged x.
        if (dragX != 0f) touch(downTime, MotionEvent.ACTION_MOVE, x + dragX, y)
        touch(downTime, MotionEvent.ACTION_UP, x + dragX, y)
        idle()
    }

    private fun touch(downTime: Long, action: Int, x: Float, y: Float) {
        // The event has no meta keys pressed.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        keyboard.dispatchTouchEvent(event)
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** The view and every view below it. */
internal fun descendants(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())
