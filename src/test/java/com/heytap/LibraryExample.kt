package com.heytap

import com.heytap.common.bean.BoolFlag
import com.heytap.common.bean.RequestExtension
import com.heytap.common.component.NetServerInfoComponent
import com.heytap.common.component.StatSwitchComponent
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.TapManifest
import com.heytap.nearx.cloudconfig.store.ManifestStore
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.ConnectionAllocation
import com.heytap.nearx.tap.RoutePicker
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.ConnectionFailureInterceptor
import com.heytap.okhttp.extension.RetryUtils
import com.heytap.retry.RetryComponent
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.nio.file.Files
import org.junit.Test

/**
 * The bundled library's example: plays the HTTP client's part around ConnectionFailureInterceptor
 * and RetryUtils, then serves a config directory through ManifestStore. Run by the README's
 * library command; plain `mvn test` leaves it out.
 */
class LibraryExample {
    @Test
    fun run() {
        val heyCenter = HeyCenter()
        heyCenter.regComponent(StatSwitchComponent::class.java, object : StatSwitchComponent {
            override val isEnabled = true
        })
        heyCenter.regComponent(NetServerInfoComponent::class.java, object : NetServerInfoComponent {
            override fun recordResult(host: String, port: Int, info: String, success: Boolean, reason: String) =
                    println("  recorded $host:$port success=$success ($reason)")

            override fun removeIpAndPORT(host: String) = println("  cached IP of $host dropped")

            // With this per-host limit of 1 and the global limit of 2 below, the retry section
            // shows which limit wins.
            override fun getMaxRetry(host: String) = 1
        })
        heyCenter.regComponent(RetryComponent::class.java, object : RetryComponent {
            override fun getRetryTimes(host: String) = 2
        })

        val url = HttpUrl("https://api.example.test/config")
        val address = Address(url)
        val client = OkHttpClient(true, false)
        val route = Route(address, Proxy.NO_PROXY,
                InetSocketAddress(InetAddress.getByAddress(url.host(), byteArrayOf(10, 0, 0, 1)), url.port()))
        val extension = RequestExtension()
        val request = Request.Builder().url(url.toString()).tag(RequestExtension::class.java, extension).build()
        // The fake chain's request() always returns the tagged request, and proceed ignores its
        // argument and returns or throws whatever answer gives.
        fun chain(answer: () -> Response) = object : Interceptor.Chain {
            override fun request() = request
            override fun proceed(request: Request) = answer()
        }

        println("== ConnectionFailureInterceptor")
        val interceptor = ConnectionFailureInterceptor(heyCenter)
        // The 503 reply comes back unchanged from the interceptor; only its code is printed.
        println("  passed on: code " + interceptor.intercept(chain { Response(request, 503, emptyMap()) }).code())
        // A connect failure is recorded and then rethrown to the caller, so the catch keeps the
        // run going.
        try {
            interceptor.intercept(chain { throw ConnectException("connect refused") })
        } catch (e: ConnectException) {
            println("  passed on: $e")
        }

        println("== retry requests")
        val connection = ConnectionAllocation(address, client.connectionPool())
        val retry = RetryUtils.buildRetryRequest(heyCenter, connection, route,
                Response(request, 399, mapOf("TAP-RETRY-IP" to "10.0.0.7,10.0.0.8")))!!
        println("  399: TAP-RETRY-IP=${retry.header("TAP-RETRY-IP")} Last-Ip=${retry.header("Last-Ip")} " +
                "MAX-RETRY=${retry.header("MAX-RETRY")}, pooled connections ${client.connectionPool().connectionCount()}")
        // Both 389 replies use the same request, so RetryUtilsTest expects the host's cached IP to
        // be dropped each time, the first call to resend and the second to give null.
        for (i in 1..2) {
            val resent = RetryUtils.buildRetryRequest(heyCenter, null, route, Response(request, 389, emptyMap()))
            println("  389 #$i: " + if (resent == null) "not resent" else "resent")
        }

        println("== reroute")
        // selectRetryRoutes acts only when the tag's responseCode is 399; RetryUtilsTest shows
        // that a tag without it gives null.
        extension.responseCode = 399
        // The retry request carries its TAP-RETRY-IP header, so the selection is rebuilt around
        // that IP.
        val selection = RetryUtils.selectRetryRoutes(retry, RoutePicker.Selection(listOf(route)), route)!!
        println("  routes: " + selection.all.map { it.socketAddress() })
        // A request is rerouted only once, so the same call a second time throws; RetryUtilsTest
        // expects an InterruptedIOException.
        try {
            RetryUtils.selectRetryRoutes(retry, RoutePicker.Selection(listOf(route)), route)
        } catch (e: IOException) {
            println("  second pass: $e")
        }

        println("== evict")
        // Constructing an allocation puts one connection in the pool, refilling what the 399 retry
        // emptied so that the eviction has something to remove.
        ConnectionAllocation(address, client.connectionPool())
        // A 5xx reply evicts the address's pooled connections; RetryUtilsTest shows a 404 leaves
        // them in place.
        RetryUtils.evictOnServerError(Response(request, 502, emptyMap()), client, address)
        println("  after 502: pooled connections ${client.connectionPool().connectionCount()}")

        println("== retry on connect failure")
        val failing = chain { throw IOException() }
        // The same chain, and so the same request, is reused three times, so its retry count
        // builds up; RetryUtilsTest expects true, true, false for these limits and this message.
        println("  shouldRetry: " + List(3) { RetryUtils.shouldRetry(heyCenter, failing, IOException("failed to connect")) })
        // Only followRedirects is forced off in the tag, so it prints false while the other two
        // flags follow the client's own settings.
        extension.followRedirects = BoolFlag.FALSE
        println("  followRedirect=${RetryUtils.shouldFollowRedirect(request, client)} " +
                "followTapRedirect=${RetryUtils.shouldFollowTapRedirect(request, client)} " +
                "retryOnConnectionFailure=${RetryUtils.shouldRetryOnConnectionFailure(request, client)}")

        println("== ManifestStore")
        val dir = Files.createTempDirectory("config").toFile()
        // The manifest's version 3 matches the trace's config version, and rules_3.bin, named
        // after the plugin, gives that plugin a file path in the answer.
        dir.resolve("TapManifest").writeBytes(
                TapManifest("app_config", 3, listOf(PluginInfo("rules", "9a0364b9", 42L, null)), null, null, null).encode())
        dir.resolve("rules_3.bin").writeText("rules")
        // The loaded status and the existing directory let onConfigUpdated reach the listener set
        // below.
        val store = ManifestStore(ConfigTrace("app_config", dir.path, 3, 0, ConfigStatus.LOADED))
        println("  from the dir: " + store.queryManifests(QueryParams()))
        // A negative state gives a placeholder manifest built without reading the directory;
        // ManifestStoreTest expects version -2 and an empty plugin list for -2.
        println("  state -2: " + ManifestStore(ConfigTrace("app_config", dir.path, 3, -2, 0)).queryManifests(QueryParams()))
        // A directory that does not exist gives one default TapManifest.
        println("  missing dir: " + ManifestStore(ConfigTrace("app_config", dir.resolve("none").path, 3, 0, 0))
                .queryManifests(QueryParams()))
        store.setFileListener { id, file -> println("  listener: $id in ${file.name}") }
        // Only updates for this store's config id reach the listener, which is handed the config
        // directory.
        store.onConfigUpdated("app_config", 4, "module")
        dir.deleteRecursively()
    }
}
