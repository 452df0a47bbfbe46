/*
 * Two stateless colour helpers: one picks black or white to contrast a given colour, the other
 * extracts a Palette from a bitmap.
 */
package xyz.sydavan.swiftplayer.Services.HelperClasses

import android.graphics.Bitmap
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v7.graphics.Palette

class PaletteHelper {
    companion object {
        fun getContrastColor(@ColorInt color: Int): Int {
            // Counting the perceptive luminance - human eye favors green color...
            val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255

            // Pure white gives darkness 0, so black is returned; pure red gives 1 - 0.299 = 0.701,
            // so white; exactly 0.5 also yields white.
            return if (darkness < 0.5) Color.BLACK else Color.WHITE
        }

        fun getPaletteFromBitmap(bitmap: Bitmap): Palette {
            // generate() runs synchronously on the calling thread.
            return Palette.from(bitmap).generate()
        }
    }
}
