/*
 * Builds the app's one screen in code: a padded column inside a ScrollView, with buttons that open
 * the system input-method settings and picker, and a field where the keyboard can be tried.
 * Checkboxes are bound to KeyboardSettings booleans through property references, and two radio
 * groups made by choice hold the theme and the starting script. Every listener writes its setting
 * the moment it changes, so nothing is saved on leaving the screen. The service reads these
 * settings again whenever a field gains the keyboard, so a change shows up on the next field.
 */
package com.prilevan.keyboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

/**
 * Launcher screen and the input method's settings: enable, pick and try the keyboard, and change
 * every KeyboardSettings property. Each control stores its change at once.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = KeyboardSettings(this)
        // 16dp in pixels for the current screen, truncated to whole pixels.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        column.addView(ImageView(this).apply { setImageResource(R.drawable.ic_hava_keyboard) })
        column.addView(TextView(this).apply {
            setText(R.string.app_name)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        })
        column.addView(TextView(this).apply { setText(R.string.beta_description) })
        column.addView(Button(this).apply {
            setText(R.string.enable_keyboard)
            // Only opens the system screen; whether the keyboard ends up enabled is the user's
            // choice there.
            setOnClickListener { startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)) }
        })
        column.addView(Button(this).apply {
            setText(R.string.select_keyboard)
            setOnClickListener { (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker() }
        })
        column.addView(EditText(this).apply {
            // KeyboardHost finds this field by this id and starts the service on it.
            id = R.id.keyboard_test_input
            setHint(R.string.test_hint)
        })
        // Each pair is a label and a bound mutable property: get gives the box its starting state,
        // set writes each change straight back.
        listOf(
            "Заглавная буква в начале предложения" to settings::autoCapitalize,
            "Точка двойным пробелом" to settings::doubleSpacePeriod,
            "Показывать нажатую клавишу" to settings::keyPreview,
            "Виброотклик" to settings::hapticFeedback,
            "Звук клавиш" to settings::keySound,
            "Подсказки слов" to settings::showSuggestions,
            "Строчная палочка ӏ" to settings::preferLowercasePalochka,
        ).forEach { (label, flag) ->
            column.addView(CheckBox(this).apply {
                text = label
                isChecked = flag.get()
                // The listener is added after isChecked is set, so building the screen writes
                // nothing back.
                setOnCheckedChangeListener { _, checked -> flag.set(checked) }
            })
        }
        column.addView(TextView(this).apply { text = "Тема клавиатуры" })
        // The current theme comes in as current so the matching button starts checked.
        column.addView(choice(
            listOf(
                KeyboardThemeStyle.LIGHT to "Светлая",
                KeyboardThemeStyle.DARK to "Тёмная",
                KeyboardThemeStyle.PRILEVAN_EMERALD to "Изумрудная",
                KeyboardThemeStyle.SYSTEM to "Как в системе",
            ),
            settings.themeStyle,
        ) { settings.themeStyle = it })
        column.addView(TextView(this).apply { text = "Раскладка при запуске" })
        column.addView(choice(
            listOf(
                KeyboardScript.CYRILLIC to "Чеченская кириллица",
                KeyboardScript.LATIN_1992 to "Чеченская латиница 1992 года",
                KeyboardScript.RUSSIAN to "Русская",
            ),
            settings.defaultScript,
        ) { settings.defaultScript = it })
        // The ScrollView keeps every control reachable when the column is taller than the screen.
        setContentView(ScrollView(this).apply {
            setBackgroundColor(getColor(R.color.surface_bg))
            addView(column)
        })
    }

    /** A single choice among [options]; picking one hands its value to [store]. */
    private fun <T> choice(options: List<Pair<T, String>>, current: T, store: (T) -> Unit): RadioGroup =
        RadioGroup(this).apply {
            // Each button needs a distinct id so the RadioGroup can uncheck the others; when it
            // does, the unchecked button's listener gets false and stores nothing.
            options.forEach { (value, label) ->
                addView(RadioButton(context).apply {
                    id = View.generateViewId()
                    text = label
                    isChecked = value == current
                    setOnCheckedChangeListener { _, checked -> if (checked) store(value) }
                })
            }
        }
}
