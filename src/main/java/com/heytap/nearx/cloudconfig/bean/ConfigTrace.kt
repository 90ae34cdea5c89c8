package com.heytap.nearx.cloudconfig.bean

/**
 * Where one config stands: its directory, version, trace state and [ConfigStatus] status.
 */
class ConfigTrace(
        val configId: String,
        val configPath: String,
        val configVersion: Int,
        val state: Int,
        val status: Int)
