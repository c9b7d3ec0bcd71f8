/*
 * Checks that getStrPhysicsLength counts ASCII letters, digits and '%' as one unit and Chinese
 * characters and full-width punctuation as two, so "ab中" is 4, and that isChinese accepts both
 * kinds but not Latin letters.
 */
package com.wx.progress.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {
    @Test
    fun countsCjkAndFullWidthCharsTwice() {
        assertEquals(0, StringUtils.getStrPhysicsLength(""))
        assertEquals(3, StringUtils.getStrPhysicsLength("a1%"))
        assertEquals(4, StringUtils.getStrPhysicsLength("ab中"))
        assertEquals(6, StringUtils.getStrPhysicsLength("，。！"))
        assertTrue(StringUtils.isChinese('中'))
        assertTrue(StringUtils.isChinese('，'))
        assertFalse(StringUtils.isChinese('a'))
    }
}
