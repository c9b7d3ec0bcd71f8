/*
 * Holds the display settings and live state of one progress bar; only progress is Compose state,
 * so assigning its value triggers recomposition, while changes to the other fields do not.
 */
package com.wx.progress.dynamic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * desc:   进度条数据
 */
data class ProgressModel(
    val title: String,
    var statusText: String = "",
    val strokeColor: Color = Color.Blue,
    val strokeSize: Float = 2f,
    val mBackgroundColor: Color = Color.White,
    val mBackgroundSecondColor: Color = Color.Blue
) {
    var maxProgress = 100f
    var statusFinishText = "点击安装"
    var coverTextColor = Color.White
    var progress: MutableState<Float> = mutableStateOf(0f)
    var formatString: String = "%.2f"
    fun getTextValueFormat(value: Float): String {
        // The number is formatted first and the percent sign is appended afterwards, so with the
        // default formatString, 42.5 becomes "42.50%".
        return String.format(formatString, value) + "%"
    }

}
