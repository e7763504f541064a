/*
 * A RequestConfig whose one header asks for protobuf responses.
 */
package com.valsalix.network.core.config

class DefaultRequestConfig : RequestConfig {
    override val headers = mapOf("Accept" to "application/x-protobuf")
}
