package com.heytap.okhttp.extension

import com.heytap.common.bean.BoolFlag
import com.heytap.common.bean.RequestExtension
import com.heytap.common.component.NetServerInfoComponent
import com.heytap.common.component.StatSwitchComponent
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.ConnectionAllocation
import com.heytap.nearx.tap.RouteFailureException
import com.heytap.nearx.tap.RoutePicker
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.retry.RetryComponent
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RetryUtilsTest {
    /**
     * Each recordResult call is kept as "host:port success reason", in call order.
     */
    private val records = mutableListOf<String>()
    /**
     * The hosts whose cached IP was dropped, one entry per call.
     */
    private val removed = mutableListOf<String>()
    /**
     * Read on every isEnabled access, so changing it in the middle of a test stops recording at
     * once.
     */
    private var statEnabled = true
    /**
     * Null means no limit is set; both limits start null for each test.
     */
    private var hostMaxRetry: Int? = null
    private var globalMaxRetry: Int? = null

    private val heyCenter = HeyCenter().apply {
        regComponent(StatSwitchComponent::class.java, object : StatSwitchComponent {
            override val isEnabled get() = statEnabled
        })
        regComponent(NetServerInfoComponent::class.java, object : NetServerInfoComponent {
            override fun recordResult(host: String, port: Int, info: String, success: Boolean, reason: String) {
                records.add("$host:$port $success $reason")
            }

            override fun removeIpAndPORT(host: String) {
                removed.add(host)
            }

            override fun getMaxRetry(host: String) = hostMaxRetry
        })
        regComponent(RetryComponent::class.java, object : RetryComponent {
            override fun getRetryTimes(host: String) = globalMaxRetry
        })
    }

    private val url = HttpUrl("https://api.example.test/v1")
    private val address = Address(url)
    private val route = Route(address, Proxy.NO_PROXY,
            InetSocketAddress(InetAddress.getByAddress("api.example.test", byteArrayOf(10, 0, 0, 1)), 443))

    /**
     * A null extension leaves the request untagged, which lets the flag test reach the client's
     * defaults; retryIp adds a TAP-RETRY-IP header as the reroute target.
     */
    private fun request(extension: RequestExtension? = RequestExtension(), retryIp: String? = null): Request {
        val builder = Request.Builder().url(url.toString())
        extension?.let { builder.tag(RequestExtension::class.java, it) }
        retryIp?.let { builder.header("TAP-RETRY-IP", it) }
        return builder.build()
    }

    /**
     * request() returns the fixed request, while proceed passes the request it receives to answer,
     * whose result or exception becomes the chain's.
     */
    private fun chain(request: Request, answer: (Request) -> Response) = object : Interceptor.Chain {
        override fun request() = request

        override fun proceed(request: Request) = answer(request)
    }

    /**
     * Runs a fresh interceptor on a new tagged request and keeps any exception in the Result, so
     * the test goes on after a failure.
     */
    private fun intercept(answer: (Request) -> Response): Result<Response> =
            runCatching { ConnectionFailureInterceptor(heyCenter).intercept(chain(request(), answer)) }

    @Test
    fun interceptorRecordsEachHostsOutcomeAndPassesItOn() {
        // In the expected records a 500 reply counts as a success while 399 and 504 count as
        // failures; every reply is returned as the same object.
        val ok = Response(request(), 500, emptyMap())
        assertSame(ok, intercept { ok }.getOrThrow())
        intercept { Response(it, 399, emptyMap()) }
        intercept { Response(it, 504, emptyMap()) }
        val refused = ConnectException("refused")
        // The refused connection is recorded with its toString as the reason and rethrown as the
        // same object.
        assertSame(refused, intercept { throw refused }.exceptionOrNull())
        intercept { throw SocketTimeoutException("slow") }
        intercept { throw RouteFailureException(ConnectException("no route")) }
        // A RouteFailureException around a plain IOException adds no record, while one around a
        // ConnectException is recorded with both names, so seven calls leave six records.
        intercept { throw RouteFailureException(IOException("other")) }
        assertEquals(listOf(
                "api.example.test:443 true rsp code 500",
                "api.example.test:443 false rsp code 399",
                "api.example.test:443 false rsp code 504",
                "api.example.test:443 false java.net.ConnectException: refused",
                "api.example.test:443 false java.net.SocketTimeoutException: slow",
                "api.example.test:443 false com.heytap.nearx.tap.RouteFailureException: java.net.ConnectException: no route"),
                records)

        // With stats off the 503 is not recorded, so the count stays at six.
        statEnabled = false
        intercept { Response(it, 503, emptyMap()) }
        assertEquals(6, records.size)
    }

    @Test
    fun retryRequestFor399CarriesOneValidIpAndClearsTheConnection() {
        val client = OkHttpClient(true, true)
        val connection = ConnectionAllocation(address, client.connectionPool())
        val rsp = Response(request(), 399, mapOf("TAP-RETRY-IP" to "not-an-ip,10.0.0.7"))
        val retry = RetryUtils.buildRetryRequest(heyCenter, connection, route, rsp)!!
        assertEquals("10.0.0.7", retry.header("TAP-RETRY-IP"))
        // Last-Ip is the failed route's address, 10.0.0.1.
        assertEquals("10.0.0.1", retry.header("Last-Ip"))
        assertEquals("TRUE", retry.header("MAX-RETRY"))
        // Building a 399 retry with a connection empties that connection's pool.
        assertEquals(0, client.connectionPool().connectionCount())

        // With no valid retry IP and no connection the request is still resent, carrying only
        // MAX-RETRY TRUE.
        val noIp = RetryUtils.buildRetryRequest(heyCenter, null, route, Response(request(), 399, mapOf("TAP-RETRY-IP" to "x")))!!
        assertNull(noIp.header("TAP-RETRY-IP"))
        assertNull(noIp.header("Last-Ip"))
        assertEquals("TRUE", noIp.header("MAX-RETRY"))
        // A 404 gives no retry request at all.
        assertNull(RetryUtils.buildRetryRequest(heyCenter, null, route, Response(request(), 404, emptyMap())))
    }

    @Test
    fun request389DropsTheCachedIpAndIsResentOnce() {
        val original = request()
        val rsp = Response(original, 389, emptyMap())
        // Both calls share one request and its tag, so for 389 the first returns the original
        // request itself and the second gives null, while each call drops the host's cached IP.
        assertSame(original, RetryUtils.buildRetryRequest(heyCenter, null, route, rsp))
        assertNull(RetryUtils.buildRetryRequest(heyCenter, null, route, rsp))
        assertEquals(listOf("api.example.test", "api.example.test"), removed)
    }

    @Test
    fun routesAreReroutedToTheRetryIpOnce() {
        // Rerouting needs the tag's responseCode to be 399; the last case below shows that a tag
        // without it gives null.
        val extension = RequestExtension().apply { responseCode = 399 }
        val req = request(extension, "10.0.0.7")
        // With no failed route the selection becomes one route on the retry IP that keeps the host
        // name and port 443.
        val selection = RetryUtils.selectRetryRoutes(req, RoutePicker.Selection(listOf(route)), null)!!
        val socket = selection.all.single().socketAddress()
        assertEquals("api.example.test/10.0.0.7:443", socket.toString())
        // The same request a second time throws InterruptedIOException, because a request is
        // rerouted only once.
        assertTrue(runCatching { RetryUtils.selectRetryRoutes(req, null, route) }.exceptionOrNull() is InterruptedIOException)

        val v6 = request(RequestExtension().apply { responseCode = 399 }, "::1")
        // An IPv6 retry IP is accepted as well; ::1 gives a loopback address.
        assertTrue(RetryUtils.selectRetryRoutes(v6, null, route)!!.all.single().socketAddress().address.isLoopbackAddress)
        // A retry IP that is not an address gives null.
        assertNull(RetryUtils.selectRetryRoutes(request(RequestExtension().apply { responseCode = 399 }, "x"), null, route))
        assertNull(RetryUtils.selectRetryRoutes(request(retryIp = "10.0.0.7"), null, route))
    }

    @Test
    fun poolEvictsTheAddressOnServerErrorOrFailure() {
        val client = OkHttpClient(true, true)
        val connection = ConnectionAllocation(address, client.connectionPool())
        // A 404 leaves the pool alone.
        RetryUtils.evictOnServerError(Response(request(), 404, emptyMap()), client, address)
        // A failure that is not a RouteFailureException leaves it alone too, so the one connection
        // stays.
        RetryUtils.evictOnFailure(IllegalStateException(), client, connection)
        assertEquals(1, client.connectionPool().connectionCount())
        // A 503 evicts the address's connections.
        RetryUtils.evictOnServerError(Response(request(), 503, emptyMap()), client, address)
        assertEquals(0, client.connectionPool().connectionCount())

        // A new allocation refills the pool for the failure case.
        ConnectionAllocation(address, client.connectionPool())
        // A RouteFailureException evicts the connection.
        RetryUtils.evictOnFailure(RouteFailureException(IOException()), client, connection)
        assertEquals(0, client.connectionPool().connectionCount())
    }

    @Test
    fun connectFailuresAreRetriedUpToTheLargerLimitPerRequest() {
        // With a host limit of 1 and a global limit of 2 a request may be retried twice: the
        // larger limit wins.
        hostMaxRetry = 1
        globalMaxRetry = 2
        // One chain, and so one request, is reused for the three calls below, so their count
        // builds up on that request.
        val failing = chain(request()) { throw IOException() }
        val connectFailure = IOException("failed to connect")
        // The third call is false once both retries are used up.
        assertEquals(listOf(true, true, false), List(3) { RetryUtils.shouldRetry(heyCenter, failing, connectFailure) })
        // A fresh request starts its own count from zero.
        assertTrue(RetryUtils.shouldRetry(heyCenter, chain(request()) { throw IOException() }, connectFailure))
        // An IOException with the message "reset" is not retried, while "failed to connect" is.
        assertFalse(RetryUtils.shouldRetry(heyCenter, chain(request()) { throw IOException() }, IOException("reset")))
        globalMaxRetry = null
        // With only the host limit 1 left, a fresh request is still retried.
        assertTrue(RetryUtils.shouldRetry(heyCenter, chain(request()) { throw IOException() }, connectFailure))
        hostMaxRetry = null
        // With neither limit set, no retry is allowed.
        assertFalse(RetryUtils.shouldRetry(heyCenter, chain(request()) { throw IOException() }, connectFailure))
    }

    @Test
    fun tagFlagsWinElseTheClientDecides() {
        val client = OkHttpClient(true, true)
        val off = RequestExtension().apply {
            followRedirects = BoolFlag.FALSE
            followTapRedirects = BoolFlag.FALSE
            retryOnConnectionFailure = BoolFlag.FALSE
        }
        // A tag with all three flags FALSE turns each one off; a tag left at NONE, or no tag at
        // all, falls back to the client, which answers true here.
        for (req in listOf(request(off), request(RequestExtension()), request(null))) {
            // The expected value is false only for the tag whose flags are off.
            val expected = req.tag(RequestExtension::class.java) !== off
            assertEquals(expected, RetryUtils.shouldFollowRedirect(req, client))
            assertEquals(expected, RetryUtils.shouldFollowTapRedirect(req, client))
            assertEquals(expected, RetryUtils.shouldRetryOnConnectionFailure(req, client))
        }
    }
}
