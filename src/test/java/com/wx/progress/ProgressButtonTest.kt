/*
 * Robolectric tests that host a Compose ProgressButton in an activity, tap it with synthetic touch
 * events and render it into bitmaps to check pixel colours, text position and click callbacks.
 * Tests may adjust the shared model and then call show(), which must come before tap() or draw()
 * because it sets the lateinit view. Every show, tap and draw advances the main looper by 500 ms,
 * past the 300 ms animation duration, so pixels reflect settled values.
 */
package com.wx.progress

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.wx.progress.dynamic.ProgressModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgressButtonTest {
    /**
     * Collects each value the button passes to its click callback, in order, for comparison with
     * lists such as 1, 2, 1.
     */
    private val clicks = mutableListOf<Int>()
    /**
     * The pixel checks below expect Green at the outer edges, Blue under the bar and White ahead
     * of it; Red and Black tell covered text from uncovered text.
     */
    private val model = ProgressModel("Go", "Wait", Color.Green, 4f, Color.White, Color.Blue)
        .apply { coverTextColor = Color.Red; statusFinishText = "Done" }
    private lateinit var view: ComposeView

    private fun show() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        view = ComposeView(activity)
        view.setContent {
            // The fixed 200 x 48 dp size, anchored top-left, lets tests address pixels directly;
            // at default density that is 200 x 48 px.
            ProgressButton(
                Modifier.wrapContentSize(Alignment.TopStart).size(200.dp, 48.dp), rememberTextMeasurer(),
                TextStyle(color = Color.Black, fontSize = 20.sp), model, duration = 300
            ) { clicks += it }
        }
        activity.setContentView(view)
        idle()
    }

    /**
     * Runs everything due on the main looper within the next 500 ms, longer than the 300 ms
     * duration.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun tap() {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the down is at time and the up 20 ms later,
            // both at (100, 24), the button's middle at default density.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20L * action, action, 100f, 24f, 0))
        }
        idle()
    }

    /** Draws the button twice, as its first frame only learns its size, and returns the second. */
    private fun draw(width: Int = 200, height: Int = 48): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        idle()
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Tells whether a pixel is the style's text colour (black). */
    private fun isDark(c: Int) = (c shr 16 and 255) < 80 && (c shr 8 and 255) < 80 && (c and 255) < 80

    /** Draws the button and tells whether its text shows the style's colour (black) and the cover colour (red). */
    private fun textColours(): Pair<Boolean, Boolean> {
        val bitmap = draw()
        var dark = false
        var red = false
        // Scans the full width but only rows 4 to 43; each flag stays true once any pixel matches.
        for (x in 0 until 200) for (y in 4 until 44) {
            val c = bitmap.getPixel(x, y)
            val r = c shr 16 and 255
            val g = c shr 8 and 255
            val b = c and 255
            dark = dark || isDark(c)
            red = red || (r > 180 && g < 80 && b < 80)
        }
        return dark to red
    }

    @Test
    fun drawsBorderBackgroundAndAnimatedBar() {
        model.progress.value = 50f
        show()
        var bitmap = draw()
        // At 50 the bar's edge lies between x 90 and 110, about halfway across; row 5 is just
        // below the top.
        assertEquals(Color.Green.toArgb(), bitmap.getPixel(0, 24))
        assertEquals(Color.Green.toArgb(), bitmap.getPixel(199, 24))
        assertEquals(Color.Blue.toArgb(), bitmap.getPixel(90, 5))
        assertEquals(Color.White.toArgb(), bitmap.getPixel(110, 5))

        model.progress.value = 80f
        // draw() idles past the animation, so the edge has moved to between x 150 and 170.
        bitmap = draw()
        assertEquals(Color.Blue.toArgb(), bitmap.getPixel(150, 5))
        assertEquals(Color.White.toArgb(), bitmap.getPixel(170, 5))
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun centresTextOnHighDensityScreen() {
        show()
        tap()
        val bitmap = draw(600, 144) // 200 x 48 dp at 3 px a dp, showing "0.00%" in black
        val dark = (0 until 600 * 144).filter { isDark(bitmap.getPixel(it % 600, it / 600)) }
        // The dark pixels' bounding-box centre must lie within 15 px of x 300 and, below, within
        // 12 px of y 72, the 600 x 144 bitmap's middle.
        assertEquals(300f, (dark.minOf { it % 600 } + dark.maxOf { it % 600 }) / 2f, 15f)
        assertEquals(72f, (dark.minOf { it / 600 } + dark.maxOf { it / 600 }) / 2f, 12f)
    }

    @Test
    fun tapsToggleDownloadingAndPause() {
        show()
        repeat(3) { tap() }
        assertEquals(listOf(1, 2, 1), clicks)
    }

    @Test
    fun textFollowsStatusAndBar() {
        model.statusText = ""
        // With a maximum of 60, progress 27 shows 45.00% and 57 shows 95.00%.
        model.maxProgress = 60f
        show()
        assertEquals(true to false, textColours()) // title, ahead of the bar
        tap()
        assertEquals(true to false, textColours()) // 0.00%
        model.progress.value = 27f
        assertEquals(true to true, textColours()) // 45.00%, the bar crossing it
        model.progress.value = 57f
        assertEquals(false to true, textColours()) // 95.00%, passed by the bar
        tap()
        assertEquals(false to false, textColours()) // paused: the empty statusText
    }

    @Test
    fun completeShowsFinishTextAndStays() {
        show()
        tap()
        // Reaching the maximum replaces statusText with statusFinishText and draws the text only
        // in the cover colour.
        model.progress.value = model.maxProgress
        assertEquals(false to true, textColours())
        assertEquals(model.statusFinishText, model.statusText)
        // A tap after completion reports 3 rather than toggling back to 1.
        tap()
        assertEquals(listOf(1, 3), clicks)
    }
}
