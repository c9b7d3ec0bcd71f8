/*
 * Draws a bordered progress bar with centred status text on a Canvas, and turns taps into status
 * changes. The caller's ProgressModel supplies the colours, stroke, maximum and progress. The
 * progress is animated toward its latest value and converted to a fill width. The status is kept
 * in local state and chooses which text is shown and how it is coloured. A tap advances the status
 * and hands the new value to onClick, while reaching maxProgress forces the complete status during
 * composition.
 */
package com.wx.progress

import androidx.compose.animation.core.FloatTweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText

import com.wx.progress.dynamic.ProgressModel
import com.wx.progress.utils.DisplayUtil
import com.wx.progress.utils.StringUtils

//下载状态：0.未下载，1.下载中，2.暂停中，3.下载完毕
const val WX_PROGRESS_BUTTON_DOWNLOADING = 1 //下载中
const val WX_PROGRESS_BUTTON_DOWNLOAD_PAUSE = 2  //暂停中

const val WX_PROGRESS_BUTTON_DOWNLOAD_COMPLETE = 3 //下载完毕

/**
 * The status starts at 0 on first composition and is held per call site by remember; duration is
 * the tween length in milliseconds for the fill animation.
 */
@Composable
fun ProgressButton(
    modifier: Modifier,
    textMeasurer: TextMeasurer,
    style: TextStyle,
    it: ProgressModel,
    duration: Int = 200,
    onClick: (Int) -> Unit
) {

    val mContext = LocalContext.current

    // Holds the canvas size recorded by the last draw; on the first composition w and h are zero
    // until the draw writes the size and triggers another composition.
    var mSize: Size by remember { mutableStateOf(Size.Zero) }

    var mStatus: Int by remember { mutableIntStateOf(0) }

    // Keyed on the model, so a different model passed later is read in its place.
    val mProgress: Float by remember(it) { it.progress }

    // This is checked on every composition, so once progress reaches the maximum the status
    // becomes complete whatever was tapped, and the model's statusText is overwritten with the
    // finish text.
    if (mProgress >= it.maxProgress) {//进度大于最大值，显示下载完毕
        mStatus = WX_PROGRESS_BUTTON_DOWNLOAD_COMPLETE
        it.statusText = it.statusFinishText
    }

    // statusText is a key, so the text is rebuilt when the finish text is assigned above or when
    // the caller changes it.
    val text: String = remember(it, it.statusText, mStatus, mProgress) {
        if (mStatus == WX_PROGRESS_BUTTON_DOWNLOADING) {/*下载中*/
            // The percentage comes from the raw progress, not the animated value: progress 30 with
            // maxProgress 120 passes 25f to the formatter.
            it.getTextValueFormat(((100 * mProgress) / it.maxProgress))
        } else if (mStatus == 0) {//未下载
            it.title
        } else {//暂停中或下载完毕
            // Paused shows whatever statusText the model holds, which after completion is the
            // finish text.
            it.statusText
        }
    }

    val w = mSize.width
    // h also sets the text's top edge: with h 100 and fontSizePx 40 the top is at 50 - 40.5 / 2 =
    // 29.75.
    val h = mSize.height

    //<editor-fold desc="绘制文字使用">
    // 文字画笔 颜色渐变
    val colors = remember(it) {
        // A horizontal gradient spaces these three colours evenly, so the cover colour is solid
        // for the first half of the span and blends into the normal text colour over the second
        // half.
        listOf(
            it.coverTextColor,
            it.coverTextColor,
            style.color, //文字的画笔 颜色
        )
    }

    // It carries only the size, because the gradient span supplies the colours for partly covered
    // text.
    val forePaint = remember {
        TextStyle(
            fontSize = style.fontSize
        )
    }

    val forePaintCoverText = remember(it) {
        TextStyle(
            color = it.coverTextColor,
            fontSize = style.fontSize
        )
    }

    // The text width is estimated, not measured: a Chinese char is one font size wide, and the
    // physical length counts it as two, so each unit is half the font size in canvas pixels.
    // Centring and the colour split depend on this estimate.
    val fontSizeDip: Int = DisplayUtil.sp2dp(mContext, style.fontSize.value)
    // Converts the font size to canvas pixels; with fontSizePx 40, a four-character Chinese status
    // of physical length 8 is estimated at 8 * 40 / 2 = 160 pixels.
    val fontSizePx: Float = fontSizeDip * mContext.resources.displayMetrics.density

    // 要绘制文字的宽度
    val textWidth: Int =
        (StringUtils.getStrPhysicsLength(//按照物理长度计算
            if (mStatus == 0) {//未下载
                it.title
            } else {
                text
            }
        ) * fontSizePx / 2).toInt()

    // 文字绘制的垂直居中偏移
    val fontHightVcenterOffset =
        (h / 2 - (fontSizePx + 0.5f) / 2)
    //</editor-fold>


    //计算进度，利用动画
    val progressAnimated: Float by animateFloatAsState(
        targetValue = mProgress,
        animationSpec = FloatTweenSpec(duration)
    )

    // 当前进度条画笔宽度
    val currWidth: Float = progressAnimated / it.maxProgress * (w - it.strokeSize)

    // Keyed on onClick, so a new click handler restarts the gesture block. It sees the current
    // status because mStatus is read through state.
    Canvas(modifier = modifier.graphicsLayer().pointerInput(onClick) {
        // Not downloaded and paused go to downloading, downloading goes to paused, complete stays
        // complete, and any other value resets to 0; onClick then receives the new status, not the
        // old one.
        detectTapGestures(onTap = {
            mStatus = when (mStatus) {
                0//未下载
                      -> WX_PROGRESS_BUTTON_DOWNLOADING

                WX_PROGRESS_BUTTON_DOWNLOADING//点击暂停
                    -> WX_PROGRESS_BUTTON_DOWNLOAD_PAUSE

                WX_PROGRESS_BUTTON_DOWNLOAD_PAUSE//点击下载
                    -> WX_PROGRESS_BUTTON_DOWNLOADING

                WX_PROGRESS_BUTTON_DOWNLOAD_COMPLETE//下载完毕
                    -> WX_PROGRESS_BUTTON_DOWNLOAD_COMPLETE

                else -> 0
            }
            onClick(mStatus)
        })
    }
    ) {

        // The size written here reaches w and h only on the next composition; this draw still uses
        // the w and h captured before it.
        mSize = this.size

        // The border lines are centred on the canvas edges, so half of each stroke lies inside;
        // for that reason the fills below are inset by strokeSize / 2.
        drawLine(
            strokeWidth = it.strokeSize,
            color = it.strokeColor,
            start = Offset(0f, 0f),
            end = Offset(w, 0f)
        )
        drawLine(
            strokeWidth = it.strokeSize,
            color = it.strokeColor,
            start = Offset(0f, 0f),
            end = Offset(0f, h)
        )
        drawLine(
            strokeWidth = it.strokeSize,
            color = it.strokeColor,
            start = Offset(w, 0f),
            end = Offset(w, h)
        )
        // With maxProgress 100, animated progress 50, w 300 and strokeSize 4, currWidth is 0.5 *
        // 296 = 148, so the progress colour covers x 2 to 150 and the background covers 150 to 298
        // without overlap.
        drawLine(
            strokeWidth = it.strokeSize,
            color = it.strokeColor,
            start = Offset(0f, h),
            end = Offset(w, h)
        )

        // 本质上就是 绘制一次背景,再绘制一次进度条,最后再处理绘制文字
        // 首先绘制一次背景
        //<editor-fold desc="绘制整体的背景颜色">
        drawRect(
            color = it.mBackgroundColor,
            topLeft = Offset(it.strokeSize / 2 + currWidth, it.strokeSize / 2),
            size = Size(w - it.strokeSize - currWidth, h - it.strokeSize),
        )
        //</editor-fold>

        // 绘制进度
        drawRect(
            color = it.mBackgroundSecondColor,
            topLeft = Offset(it.strokeSize / 2, it.strokeSize / 2),
            size = Size(currWidth, h - it.strokeSize)
        )

        // 绘制当前文本
        if (mStatus == WX_PROGRESS_BUTTON_DOWNLOADING/*downloading*/ || WX_PROGRESS_BUTTON_DOWNLOAD_PAUSE/*pause*/ == mStatus
        ) { //下载状态

            // 要绘制的文字左右居中
            val x_offset = (w / 2 - textWidth / 2)
            // The text occupies x_offset to x_offset_right. With w=300 and textWidth=100, that span
            // is 100 to 200.
            val x_offset_right = (w / 2 + textWidth / 2)

//            当小于左坐标时，为只有未下载 ；当大于右坐标时，为已下载;在左右坐标之间为动态变化
            if (currWidth < x_offset) {
                // The fill has not reached the text's left edge, so the whole text keeps the style
                // colour.
                drawText(
                    textMeasurer,
                    text = text,
                    topLeft = Offset(x_offset, fontHightVcenterOffset),
                    style = style
                )
            } else if (currWidth > x_offset_right) {
                // The fill has passed the text's right edge, so the whole text uses the cover
                // colour.
                drawText(
                    textMeasurer,
                    text = text,
                    topLeft = Offset(x_offset, fontHightVcenterOffset),
                    style = forePaintCoverText
                )

            } else {
                // 进度条覆盖到的文字部分使用覆盖色，其余部分使用原文字颜色
                val gradientText: AnnotatedString = AnnotatedString(
                    text.trimIndent(),
                    SpanStyle(
                        brush = Brush.horizontalGradient(
                            colors = colors,
                            startX = 0f,
                            endX = (currWidth-x_offset)
                        ),
                        fontSize = style.fontSize
                    )
                )
                // The gradient's x starts at the text's left edge, so endX is how far the fill
                // reaches into the text: with x_offset 100 and currWidth 160 it is 60, solid cover
                // colour up to 30, blending to the normal colour by 60, normal beyond.
                val gradientLayout: TextLayoutResult = textMeasurer.measure(
                    gradientText,//AnnotatedString
                    style = forePaint
                )
                // This layout is measured again on each draw in this range, because endX moves
                // with every animation frame.
                drawText(textLayoutResult = gradientLayout, topLeft = Offset(x_offset, fontHightVcenterOffset))
            }

        } else {
            // The not-downloaded and complete states are centred using the same estimated
            // textWidth.
            if (mStatus == WX_PROGRESS_BUTTON_DOWNLOAD_COMPLETE) {/*下载完毕*/
                // Complete text uses the cover colour and not-downloaded text uses the style
                // colour, both at the same vertical offset as the downloading text.
                drawText(textMeasurer, text = text, topLeft = Offset(w / 2 - textWidth / 2, fontHightVcenterOffset), style = forePaintCoverText)
            } else {/*未下载*/
                drawText(textMeasurer, text = text, topLeft = Offset(w / 2 - textWidth / 2, fontHightVcenterOffset), style = style)
            }
        }

    }
}
