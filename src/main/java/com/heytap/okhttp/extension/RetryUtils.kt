/*
 * Static helpers for the HTTP stack covering retries, redirects and connection eviction. The 399
 * retry spans two calls. buildRetryRequest copies the request with one randomly picked retry IP
 * and a MAX-RETRY header. selectRetryRoutes then, for a request whose extension holds response
 * code 399, points every route at the first IP in that header, and allows this once per
 * ipRetryCounter. A 389 removes the host's stored IP and port and resends the unchanged request
 * once per clearRetryCounter. shouldRetry counts connection errors in RetryStateHelper against
 * per-host and global limits.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.BoolFlag
import com.heytap.common.bean.RequestExtension
import com.heytap.common.component.NetServerInfoComponent
import com.heytap.common.util.DefValueUtil
import com.heytap.common.util.IpUtil
import com.heytap.common.util.RandomUtil
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.ConnectionAllocation
import com.heytap.nearx.tap.RequestTagUtil
import com.heytap.nearx.tap.RetryStateHelper
import com.heytap.nearx.tap.RouteFailureException
import com.heytap.nearx.tap.RoutePicker
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.retry.RetryComponent
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

object RetryUtils {
    /**
     * Builds the request to send again after a 389 or 399 [userResponse],
     * or returns null when no retry should be made.
     */
    @JvmStatic
    fun buildRetryRequest(heyCenter: HeyCenter?, connection: ConnectionAllocation?, route: Route?, userResponse: Response): Request? {
        val logger = heyCenter?.getLogger()
        val code = userResponse.code()
        val originRequest = userResponse.request()
        val serverInfo = heyCenter?.getComponent(NetServerInfoComponent::class.java)
        when (code) {
            399 -> {
                // The header may list several comma-separated addresses, and only one of them is
                // forwarded.
                val retryIpHeader = userResponse.header("TAP-RETRY-IP")
                val builder = originRequest.newBuilder()
                val retryIpAddr = pickRetryIp(retryIpHeader)
                if (!retryIpAddr.isNullOrEmpty()) {
                    // Last-Ip is only added together with a chosen retry IP.
                    val lastIp = route?.socketAddress()?.address?.hostAddress
                    if (lastIp != null) {
                        builder.header("Last-Ip", lastIp)
                    }
                    builder.header("TAP-RETRY-IP", retryIpAddr)
                }
                // MAX-RETRY is set and the connection cleared even when no retry IP could be
                // picked.
                builder.header("MAX-RETRY", "TRUE")
                connection?.clearConnection()
                logger?.d("RetryStub", "$code code clear the connection")
                return builder.build()
            }
            389 -> {
                serverInfo?.removeIpAndPORT(originRequest.url().host())
                val netReqTag = originRequest.tag(RequestExtension::class.java)
                val retryTag = netReqTag?.clearRetryCounter
                // A count above zero means this request was already resent once, so the first 389
                // sets the count to 1 and the second returns null.
                return if (retryTag != null && DefValueUtil.orZero(retryTag.count) > 0) {
                    // retry only once
                    logger?.i("RetryStub", "389 retry just only once")
                    null
                } else {
                    retryTag?.count = 1
                    connection?.clearConnection()
                    logger?.d("RetryStub", "$code code clear the connection")
                    originRequest
                }
            }
            else -> return null
        }
    }

    /**
     * re-route request to ip
     */
    private fun rerouteToIp(route: Route, retryIp: String): Route {
        val routeAddress = route.address()
        val host = routeAddress.url().host()
        val proxy = route.proxy()
        val socketAddress = route.socketAddress()
        // Only direct routes are rewritten; a proxied route is returned unchanged. The port and
        // the route address stay the same, and an IPv4 address keeps the original host name.
        if (proxy.type() == Proxy.Type.DIRECT) {
            var addr: InetAddress? = null
            if (IpUtil.isIpv4(retryIp)) {
                addr = InetAddress.getByAddress(host, IpUtil.ipToBytes(retryIp))
            } else if (IpUtil.isIpv6(retryIp)) {
                addr = InetAddress.getByName(retryIp)
            }
            val inetSocketAddress = InetSocketAddress(addr, socketAddress.port)
            return Route(routeAddress, proxy, inetSocketAddress)
        }
        return route
    }

    /**
     * select routes
     */
    fun selectRetryRoutes(request: Request, routeSelection: RoutePicker.Selection?, checkRoute: Route?): RoutePicker.Selection? {
        val extend = request.tag(RequestExtension::class.java)
        // A missing extension also returns null here.
        if (extend?.responseCode != 399) {
            return null
        }
        val header = request.header("TAP-RETRY-IP")
        val retryIps = header?.split(",")
        val retryTag = extend?.ipRetryCounter

        // The counter is marked before any route is built, so the single chance is used even if
        // the header yields no route, and a second call ends the request by throwing.
        if (retryTag != null && retryTag.count > 0) {
            // retry only once
            throw InterruptedIOException("399 cant't retry more than once")
        } else {
            retryTag?.count = 1
        }

        var routes = mutableListOf<Route>()
        // Only the first listed IP is used, and it must parse as an IP. The whole selection is
        // preferred, and checkRoute is used only when there is none.
        retryIps?.firstOrNull()?.let { retryIp ->
            if (IpUtil.isIp(retryIp)) {
                val allRoutes = routeSelection?.all
                if (allRoutes != null) {
                    allRoutes.forEach { route ->
                        routes.add(rerouteToIp(route, retryIp))
                    }
                } else if (checkRoute != null) {
                    routes.add(rerouteToIp(checkRoute, retryIp))
                }
            }
        }

        // Null when no route could be rewritten.
        return if (routes.isNullOrEmpty()) null else {
            RoutePicker.Selection(routes)
        }
    }

    private fun pickRetryIp(retryIpHeader: String?): String? {
        if (retryIpHeader.isNullOrEmpty()) {
            return null
        }
        val ips = retryIpHeader.split(",")
        // Null or empty input, or a header with no valid IP, gives null.
        val options = ips.filter {
            IpUtil.isIp(it) && it.trim().isNotEmpty()
        }
        if (options.isEmpty()) {
            return null
        } else {
            return options[RandomUtil.nextInt(options.size)]
        }
    }

    @JvmStatic
    fun evictOnServerError(response: Response?, okHttpClient: OkHttpClient, address: Address?) {
        if (response != null) {
            // For example, a 503 evicts pooled connections for the address, while a 404, a null
            // response or a null address leaves the pool alone.
            if (response.code() >= 500 && address != null) {
                okHttpClient.connectionPool().evict(address)
            }
        }
    }

    @JvmStatic
    fun evictOnFailure(exception: Exception, okHttpClient: OkHttpClient, connection: ConnectionAllocation) {
        // Either exception type evicts pooled connections for the connection's address when it has
        // one.
        if (exception is RouteFailureException || exception is IOException) {
            connection.address?.let {
                okHttpClient.connectionPool().evict(it)
            }
        }
    }

    @JvmStatic
    fun shouldFollowRedirect(request: Request, client: OkHttpClient): Boolean {
        val feat = request.tag(RequestExtension::class.java)
        // An explicit TRUE or FALSE on the request wins; NONE or no extension falls back to the
        // client setting.
        return if (feat != null && feat.followRedirects != BoolFlag.NONE) feat.followRedirects == BoolFlag.TRUE
        else client.followRedirects()
    }

    @JvmStatic
    fun shouldRetry(heyCenter: HeyCenter?, chain: Interceptor.Chain, exception: IOException): Boolean {
        // The match is case-sensitive, so "failed to connect" qualifies. An UnknownHostException
        // qualifies whatever its message.
        if (exception.message?.contains("connect") == true ||
                exception is UnknownHostException) {
            val realErrCount = RetryStateHelper.getErrorCount(chain.request())
            val hostMaxRetry =
                    heyCenter?.getComponent(NetServerInfoComponent::class.java)?.getMaxRetry(chain.request().url.host())
            val globalMaxRetry =
                    heyCenter?.getComponent(RetryComponent::class.java)?.getRetryTimes(chain.request().url.host())
            var retryCount = 0
            // The limit is the larger one when both exist, whichever exists otherwise, and 0 (no
            // retry) when neither does. For example, host 2 and global 3 give 3, so a request
            // already at 3 errors is not retried.
            when {
                hostMaxRetry != null && globalMaxRetry != null -> {
                    retryCount = maxOf(hostMaxRetry, globalMaxRetry)
                }
                hostMaxRetry != null -> retryCount = hostMaxRetry
                globalMaxRetry != null -> retryCount = globalMaxRetry
            }

            if (realErrCount >= retryCount) {
                return false
            }
            // The count is stored before returning true, so each approved retry moves the request
            // one step closer to its limit.
            RetryStateHelper.setErrorCount(chain.request(), realErrCount + 1)
            heyCenter?.getLogger()?.d(
                    "RetryStub Custom",
                    "enterRetry start ,number ${realErrCount + 1} of retry times , url is ${chain.request().url}")

            RetryStateHelper.onRetry(chain.request())
            return true
        }
        return false
    }

    @JvmStatic
    fun shouldFollowTapRedirect(request: Request, client: OkHttpClient): Boolean {
        val feat = request.tag(RequestExtension::class.java)
        // Falls back to the client's ordinary followRedirects setting, the same one
        // shouldFollowRedirect uses.
        return if (feat != null && feat.followTapRedirects != BoolFlag.NONE) feat.followTapRedirects == BoolFlag.TRUE
        else client.followRedirects()
    }

    @JvmStatic
    fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
        val feature = RequestTagUtil.getExtension(request)
        val picks = feature?.retryOnConnectionFailure
        // An explicit TRUE or FALSE in the extension wins. NONE, or no extension, falls back to
        // the client.
        if (picks != null && picks != BoolFlag.NONE) {
            return picks == BoolFlag.TRUE
        }
        return client.retryOnConnectionFailure()
    }
}
