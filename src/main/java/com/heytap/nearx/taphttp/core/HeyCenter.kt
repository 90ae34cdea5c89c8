package com.heytap.nearx.taphttp.core

import java.util.logging.Level

/**
 * The library's registry: the caller registers its components by class and the library looks them
 * up; it also holds the library's logger.
 */
class HeyCenter {
    private val components = mutableMapOf<Class<*>, Any>()
    private val logger = Logger()

    fun <T : Any> regComponent(clazz: Class<T>, component: T) {
        components[clazz] = component
    }

    fun <T> getComponent(clazz: Class<T>): T? = clazz.cast(components[clazz])

    fun getLogger(): Logger = logger

    class Logger {
        private val log = java.util.logging.Logger.getLogger("HeyCenter")

        fun d(tag: String, msg: String) = log.log(Level.FINE, "$tag: $msg")

        fun i(tag: String, msg: String) = log.log(Level.INFO, "$tag: $msg")
    }
}
