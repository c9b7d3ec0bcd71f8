/*
 * Measures a string's display width, where Chinese characters count double. getStrPhysicsLength
 * starts from the character count and adds one for each character that falls in a fixed CJK code
 * range or that isChinese accepts.
 */
package com.wx.progress.utils

import android.os.Build

/**
 * desc:   字符串操作
 */
object StringUtils {

    /**@return 返回物理长度; 中文占两个，英文、数字占一个*/
    fun getStrPhysicsLength(str: String): Int {
        // Starting at the char count means every char counts once, and matching chars get one
        // extra; for example, "ab中" gives 3 + 1 = 4.
        var i = str.length
        str.toCharArray().forEach { temp ->
            i += if ((temp.code >= 0x4e00 && temp.code < 0x9fa6) || isChinese(temp)) 1 else 0
        }
        return i
    }

    fun isChinese(c: Char): Boolean {
        // Below Lollipop, this rejects every char, so only the numeric range check in
        // getStrPhysicsLength still widens characters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false
        }
        val ub = Character.UnicodeBlock.of(c)
        when {
            ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS -> {
                return true
            }
            ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS -> {
                return true
            }
            ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION -> {
                return true
            }
            ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A -> {
                return true
            }
            ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B -> {
                return true
            }
            ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C -> {
                return true
            }
            ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D -> {
                return true
            }
            // Punctuation and full-width forms also count as Chinese here, so they add the extra
            // width too.
            ub === Character.UnicodeBlock.GENERAL_PUNCTUATION -> {
                return true
            }
            ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS -> {
                return true
            }
        }
        return false
    }
}
