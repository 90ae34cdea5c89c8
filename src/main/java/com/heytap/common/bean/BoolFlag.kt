package com.heytap.common.bean

/**
 * A per-request switch: TRUE or FALSE decides, NONE leaves it to the client.
 */
enum class BoolFlag {
    TRUE, FALSE, NONE
}
