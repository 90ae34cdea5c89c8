package com.heytap.common.util

import java.net.URI

object IpUtil {
    private val IPV4 = Regex("""((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""")

    @JvmStatic
    fun isIpv4(ip: String): Boolean = IPV4.matches(ip)

    /** Checked as a URI host literal, so no name is ever looked up. */
    @JvmStatic
    fun isIpv6(ip: String): Boolean =
            ip.contains(':') && runCatching { URI(null, null, "[$ip]", -1, null, null, null) }.isSuccess

    @JvmStatic
    fun isIp(ip: String): Boolean = isIpv4(ip) || isIpv6(ip)

    /** The four bytes of an IPv4 address, e.g. "10.0.0.1" gives [10, 0, 0, 1]. */
    @JvmStatic
    fun ipToBytes(ip: String): ByteArray = ip.split(".").map { it.toInt().toByte() }.toByteArray()
}
