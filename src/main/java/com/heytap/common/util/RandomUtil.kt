package com.heytap.common.util

import java.util.concurrent.ThreadLocalRandom

object RandomUtil {
    /** A random number from 0 up to, not including, [bound]. */
    @JvmStatic
    fun nextInt(bound: Int): Int = ThreadLocalRandom.current().nextInt(bound)
}
