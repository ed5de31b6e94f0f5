/*
 * Base for domestic channel connectors: reads channel settings from manifest meta-data, keeps the
 * signed-in user and session, and calls the connector server. Subclasses override the open
 * lifecycle methods, which only log by default, and call connectorLogin and connectorCreateOrder.
 * Both post JSON on a worker thread and pass the reply to onLoginResponse or onCreateOrderResponse
 * on the main thread. A login must succeed first, because an order copies the ids stored at call
 * time, which are empty strings before that.
 */
package com.zenranex.connector.domestic

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.zenranex.connector.domestic.http.request.BaseLoginReq
import com.zenranex.connector.domestic.http.request.BaseOrderReq
import com.zenranex.connector.domestic.http.response.BaseOrderRps
import com.zenranex.connector.domestic.http.response.LoginResponse
import com.zenranex.core.utils.getMetaData
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** 国内渠道连接器基类 */
abstract class DomesticConnector(private val activity: Activity) {

    private val gson = Gson()
    /**
     * Set only by onLoginResponse on code "1", on the main thread; a refused or failed login keeps
     * the previous values.
     */
    private var loginUserId = ""
    private var loginSessionId = ""

    fun getGson() = gson
    fun getChannel() = activity.getMetaData("channel")
    fun getChannelId() = activity.getMetaData("channel_id")
    fun getRate() = activity.getMetaData("rate").toDouble()
    fun getUserId() = loginUserId
    fun getSessionId() = loginSessionId

    fun connectorLog(msg: String) { Log.d("Connector", msg) }

    open fun init() = connectorLog("init")
    open fun login() = connectorLog("login")
    open fun logout() = connectorLog("logout")
    open fun exit() = connectorLog("exit")
    open fun onDestroy() = connectorLog("onDestroy")
    open fun pay(params: Map<String, String>) = connectorLog("pay $params")
    open fun enterGame(params: Map<String, String>) = connectorLog("enterGame $params")
    open fun createRole(params: Map<String, String>) = connectorLog("createRole $params")
    open fun recordRoleInf(params: Map<String, String>) = connectorLog("recordRoleInf $params")

    /**
     * The "{}" fallback from post parses to code "", so the ids stay unchanged; an override that
     * skips super never stores them.
     */
    open fun onLoginResponse(response: LoginResponse) {
        if (response.code == "1") {
            loginUserId = response.userId
            loginSessionId = response.sessionId
        }
    }

    open fun onCreateOrderResponse(json: String, response: BaseOrderRps) {}

    fun connectorLogin(uid: String, appId: String, token: String, req: BaseLoginReq) {
        req.channelId = getChannelId()
        req.uid = uid
        req.appId = appId
        req.token = token
        post("login", req) { onLoginResponse(gson.fromJson(it, LoginResponse::class.java)) }
    }

    fun connectorCreateOrder(params: Map<String, String>, req: BaseOrderReq) {
        req.channelId = getChannelId()
        req.userId = loginUserId
        req.sessionId = loginSessionId
        req.params = params
        post("order", req) { onCreateOrderResponse(it, gson.fromJson(it, BaseOrderRps::class.java)) }
    }

    /** 后台线程 POST，主线程回调；请求失败时回调 "{}" */
    private fun post(path: String, req: Any, callback: (String) -> Unit) {
        // This is built on the calling thread, so an empty server_url gives "/login", which throws
        // MalformedURLException to the caller instead of falling back to "{}".
        val url = URL("${activity.getMetaData("server_url")}/$path")
        // Gson serialises the runtime class, so fields that a subclass of BaseLoginReq or
        // BaseOrderReq adds are sent too.
        val body = gson.toJson(req).toByteArray()
        thread {
            val json = try {
                val conn = url.openConnection() as HttpURLConnection
                // Setting doOutput and writing a body makes HttpURLConnection send a POST; an
                // error status makes inputStream throw, which also ends in "{}".
                conn.doOutput = true
                conn.outputStream.use { it.write(body) }
                conn.inputStream.bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                connectorLog("$path failed: $e")
                "{}"
            }
            Handler(Looper.getMainLooper()).post { callback(json) }
        }
    }
}
