/*
 * Key categories driving each key's styling, accessibility description and gestures.
 */
package com.prilevan.keyboard

enum class KeyKind {
    CHARACTER,
    SHIFT,
    BACKSPACE,
    MODE_NUMBERS,
    MODE_LETTERS,
    MODE_EXTENDED,
    GLOBE,
    SCRIPT_SWITCH,
    SPACE,
    RETURN,
}
