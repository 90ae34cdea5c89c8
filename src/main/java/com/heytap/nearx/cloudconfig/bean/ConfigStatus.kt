package com.heytap.nearx.cloudconfig.bean

/**
 * The status of a config's files: not yet loaded, loaded, or updated since.
 */
object ConfigStatus {
    const val INIT = 0
    const val LOADED = 1
    const val UPDATED = 2

    @JvmStatic
    fun isLoaded(status: Int): Boolean = status == LOADED

    @JvmStatic
    fun isUpdated(status: Int): Boolean = status == UPDATED
}
