/*
 * These are the JSON bodies for the login and order posts; the connector fills these base fields
 * before each post.
 */
package com.zenranex.connector.domestic.http.request

open class BaseLoginReq {
    var channelId: String = ""
    var uid: String = ""
    var appId: String = ""
    var token: String = ""
}

open class BaseOrderReq {
    var channelId: String = ""
    var userId: String = ""
    var sessionId: String = ""
    var params: Map<String, String> = emptyMap()
}
