package com.heytap.nearx.cloudconfig.bean

/**
 * What a manifest query asks for; ManifestStore serves its one config whatever is asked.
 */
class QueryParams
