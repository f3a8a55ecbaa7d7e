/*
 * Converts a density-independent length to device pixels, truncating the fraction with toInt.
 */
package org.galvevia.util

import android.content.Context
import android.util.TypedValue

object PixelUtil {
    fun convertDpToPixel(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }
}
