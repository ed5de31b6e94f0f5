/*
 * Payment fields that pay serializes to JSON and sends to the server for signing.
 */
package com.zenranex.connector

data class UcOrderSign(
    val amount: String,
    val cpOrderId: String,
    val accountId: String,
    val signType: String,
    val callbackInfo: Info
) {
    data class Info(val test: Boolean)
}
