package com.heytap.retry

/**
 * The global retry limit for a host, or null when none is set; handed in by the library's caller.
 */
interface RetryComponent {
    fun getRetryTimes(host: String): Int?
}
