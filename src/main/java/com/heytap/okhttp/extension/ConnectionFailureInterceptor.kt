/*
 * Records the outcome of each call per host and port in the server info component, and never
 * changes the response or the exception. Response codes 399 and 501 to 504 count as failures, and
 * every other code counts as a success. A connect failure or socket timeout, whether thrown
 * directly or as the cause of a RouteFailureException, is recorded as a failure and then rethrown.
 * Any other exception passes through unrecorded.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.RequestExtension
import com.heytap.common.component.NetServerInfoComponent
import com.heytap.common.component.StatSwitchComponent
import com.heytap.common.util.DefValueUtil
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.RouteFailureException
import com.heytap.nearx.taphttp.core.HeyCenter
import java.net.ConnectException
import java.net.SocketTimeoutException

class ConnectionFailureInterceptor(private val heyCenter: HeyCenter?) : Interceptor {
    /**
     * Records only when the stat switch component exists and is enabled and the server info
     * component exists. A request without a RequestExtension tag records an empty info string.
     */
    private fun reportResult(request: Request, reason: String, success: Boolean) {
        val statSwitch = heyCenter?.getComponent(StatSwitchComponent::class.java)
        val requestExtension = request.tag(RequestExtension::class.java)
        val serverInfo = heyCenter?.getComponent(NetServerInfoComponent::class.java)
        if (statSwitch != null && statSwitch.isEnabled && serverInfo != null) {
            serverInfo.recordResult(
                    request.url.host(), request.url.port(),
                    DefValueUtil.orEmpty(requestExtension?.recordInfo), success, reason)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            var rsp = chain.proceed(request)
            var reason = "rsp code ${rsp.code()}"
            // For example, 503 is reported as "rsp code 503" failed, while 500 is not listed and
            // so is reported as a success.
            when (rsp.code()) {
                399, 501, 502, 503, 504 -> reportResult(request, reason, false)
                else -> {
                    reportResult(request, reason, true)
                }
            }
            return rsp
        } catch (e: ConnectException) {
            reportResult(request, DefValueUtil.orEmpty(e.toString()), false)
            throw e
        } catch (e: SocketTimeoutException) {
            val logger = heyCenter?.getLogger()
            logger?.d("SpecialConnectionStub", "will mark failed when SocketTimeoutException")
            reportResult(request, DefValueUtil.orEmpty(e.toString()), false)
            throw e
        } catch (e: RouteFailureException) {
            // The reason is the wrapper's text, not the cause's. A RouteFailureException with any
            // other cause, or none, is rethrown with nothing recorded.
            val cause: Throwable? = e.cause
            if (cause != null) {
                when (cause) {
                    is ConnectException -> {
                        reportResult(request, DefValueUtil.orEmpty(e.toString()), false)
                    }
                    is SocketTimeoutException -> {
                        reportResult(request, DefValueUtil.orEmpty(e.toString()), false)
                    }
                }
            }
            throw e
        }
    }
}
