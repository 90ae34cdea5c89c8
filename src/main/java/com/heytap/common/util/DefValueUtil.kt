/*
 * Null defaults: a null String gives the empty string, a null Int zero.
 */
package com.heytap.common.util

object DefValueUtil {
    @JvmStatic
    fun orEmpty(value: String?): String = value ?: ""

    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0
}
