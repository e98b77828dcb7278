/*
 * Replays key taps named by a system property on a KeyboardHost, prints the field text, suggestion
 * chips and key rows, then draws the whole window into a bitmap saved as a PNG.
 */
package com.prilevan.keyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the keyboard on the launcher's test field, in Robolectric as Android would run it.
 * Taps the keys named by -Dkeys (ChechenLayout ids), prints the field, the suggestion chips and
 * the key rows, and writes a picture of the screen to target/keyboard.png. Not named *Test, so
 * the normal run skips it:
 *
 *     mvn -q test -Dtest=KeyboardStart -Dkeys="shift cyr_с cyr_а cyr_л cyr_а cyr_м space"
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class KeyboardStart {
    @Test
    fun start() {
        val host = KeyboardHost()
        // An unset property becomes an empty string, and dropping empty pieces means no taps then
        // and no harm from doubled spaces.
        System.getProperty("keys").orEmpty().split(' ').filter { it.isNotEmpty() }.forEach(host::tap)
        println("Field: ${host.text}")
        println("Suggestions: ${host.chips.joinToString(" | ") { it.text }}")
        host.rows.forEach { println("Keys: $it") }
        val screen = host.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which follows the 360 by 740 dp
        // qualifier.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // PNG is lossless, so the quality of 100 is ignored.
        File("target/keyboard.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/keyboard.png")
    }
}
