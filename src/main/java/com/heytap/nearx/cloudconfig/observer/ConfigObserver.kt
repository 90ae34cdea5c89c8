package com.heytap.nearx.cloudconfig.observer

/**
 * Told when a config of type [T] has been updated.
 */
interface ConfigObserver<T> {
    fun onConfigUpdated(configId: String, configSequence: Int, moduleName: String)
}
