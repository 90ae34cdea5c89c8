package com.heytap.common.component

/**
 * Per-host server information, handed in by the library's caller.
 */
interface NetServerInfoComponent {
    fun recordResult(host: String, port: Int, info: String, success: Boolean, reason: String)

    fun removeIpAndPORT(host: String)

    /** The host's own retry limit, or null when it has none. */
    fun getMaxRetry(host: String): Int?
}
