/*
 * Converts sp to dp by multiplying by scaledDensity over density, then adding 0.5 before
 * truncating, which rounds to the nearest whole dp.
 */
package com.wx.progress.utils

import android.content.Context

/**
 * desc:   屏幕尺寸换算
 */
object DisplayUtil {

    /**@return sp 换算成的 dp，四舍五入*/
    fun sp2dp(context: Context, spValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (spValue * metrics.scaledDensity / metrics.density + 0.5f).toInt()
    }
}
