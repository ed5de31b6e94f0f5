/*
 * Callbacks the game implements to learn init, login, logout and pay results from a connector.
 */
package com.zenranex.connector.base

/** 连接器回调，由游戏实现 */
interface ConnectorListener {
    fun onInitSuccess(channelId: String)
    fun onLoginSuccess(channelId: String, userId: String, sessionId: String, extra: String?)
    fun onLogoutSuccess()
    fun onPaySuccess(orderId: String)
    fun onPayFailed(msg: String)
}
