package com.heytap.common.component

/**
 * Whether per-host results are recorded, handed in by the library's caller.
 */
interface StatSwitchComponent {
    val isEnabled: Boolean
}
