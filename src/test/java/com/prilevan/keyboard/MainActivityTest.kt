/*
 * Tests the launcher activity under Robolectric: its two buttons must open the input-method
 * settings and ask for the picker, the test field must carry its hint, and the checkboxes and
 * radio buttons must show stored settings and store each click. PickerRecordingShadow turns the
 * picker call into a static flag. Views are found by their label text.
 */
package com.prilevan.keyboard

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/** Records that the input-method picker was asked for; Robolectric's own shadow does not. */
@Implements(InputMethodManager::class)
class PickerRecordingShadow : ShadowInputMethodManager() {
    @Implementation
    fun showInputMethodPicker() {
        pickerShown = true
    }

    companion object {
        /**
         * Kept in the companion, so it lives across shadow instances and tests and must be reset
         * before each check.
         */
        var pickerShown = false
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PickerRecordingShadow::class])
class MainActivityTest {
    /**
     * Keeps only the views of the requested class from what descendants returns for the window's
     * root view.
     */
    private fun <T : View> Activity.all(type: Class<T>): List<T> = descendants(window.decorView).filterIsInstance(type)

    /**
     * single throws unless exactly one view of that type has the label, so a duplicate or missing
     * label fails the test.
     */
    private fun <T : TextView> Activity.labelled(type: Class<T>, label: String): T = all(type).single { it.text == label }

    @Test
    fun buttonsOpenTheSettingsAndThePickerAndTheTestFieldIsThere() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.labelled(Button::class.java, activity.getString(R.string.enable_keyboard)).performClick()
        // Robolectric records the started intent instead of launching it, so its action can be
        // checked here.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        PickerRecordingShadow.pickerShown = false
        activity.labelled(Button::class.java, activity.getString(R.string.select_keyboard)).performClick()
        assertTrue(PickerRecordingShadow.pickerShown)
        val field = activity.findViewById<EditText>(R.id.keyboard_test_input)
        // findViewById returns null when the id is absent, and the !! then fails the test.
        assertEquals(activity.getString(R.string.test_hint), field!!.hint)
    }

    @Test
    fun controlsShowTheStoredValuesAndStoreChanges() {
        val app = RuntimeEnvironment.getApplication()
        // Stored before the activity is built so the controls read these values when created.
        KeyboardSettings(app).apply {
            doubleSpacePeriod = true
            keySound = false
            themeStyle = KeyboardThemeStyle.DARK
            defaultScript = KeyboardScript.RUSSIAN
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(7, activity.all(CheckBox::class.java).size)
        assertTrue(activity.labelled(CheckBox::class.java, "Точка двойным пробелом").isChecked)
        assertFalse(activity.labelled(CheckBox::class.java, "Звук клавиш").isChecked)
        assertTrue(activity.labelled(CheckBox::class.java, "Подсказки слов").isChecked)
        assertTrue(activity.labelled(RadioButton::class.java, "Тёмная").isChecked)
        assertTrue(activity.labelled(RadioButton::class.java, "Русская").isChecked)

        activity.labelled(CheckBox::class.java, "Строчная палочка ӏ").performClick()
        // A click toggles a checkbox, so this box, stored as true above, ends up off.
        activity.labelled(CheckBox::class.java, "Точка двойным пробелом").performClick()
        activity.labelled(RadioButton::class.java, "Изумрудная").performClick()
        activity.labelled(RadioButton::class.java, "Чеченская латиница 1992 года").performClick()
        // A fresh instance reads the stored values, showing each click was written at once.
        val stored = KeyboardSettings(app)
        assertTrue(stored.preferLowercasePalochka)
        assertFalse(stored.doubleSpacePeriod)
        assertEquals(KeyboardThemeStyle.PRILEVAN_EMERALD, stored.themeStyle)
        assertEquals(KeyboardScript.LATIN_1992, stored.defaultScript)
    }
}
