/*
 * Checks that getTextValueFormat applies formatString and appends a percent sign; the default
 * shows two decimals, so 12.345 gives 12.35%.
 */
package com.wx.progress.dynamic

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressModelTest {
    @Test
    fun formatsValueWithPercentSign() {
        val model = ProgressModel("Go")
        assertEquals("12.35%", model.getTextValueFormat(12.345f))
        model.formatString = "%.0f"
        assertEquals("50%", model.getTextValueFormat(50f))
    }
}
