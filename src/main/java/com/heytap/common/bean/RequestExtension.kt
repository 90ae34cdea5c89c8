package com.heytap.common.bean

/**
 * The library's tag on a request: its per-request switches, its retry counters and what the last
 * response told.
 */
class RequestExtension {
    var recordInfo: String? = null
    var responseCode: Int? = null
    var followRedirects: BoolFlag = BoolFlag.NONE
    var followTapRedirects: BoolFlag = BoolFlag.NONE
    var retryOnConnectionFailure: BoolFlag = BoolFlag.NONE
    val clearRetryCounter = RetryCounter()
    val ipRetryCounter = RetryCounter()

    class RetryCounter {
        var count: Int = 0
    }
}
