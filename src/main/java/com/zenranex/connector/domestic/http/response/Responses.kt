/*
 * Gson targets for server replies; "{}" leaves every field an empty string.
 */
package com.zenranex.connector.domestic.http.response

class LoginResponse(val code: String = "", val userId: String = "", val sessionId: String = "")

open class BaseOrderRps {
    var code: String = ""
    var order: String = ""
}
