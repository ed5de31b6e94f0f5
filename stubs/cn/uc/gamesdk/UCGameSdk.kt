// Stand-in for the channel's game SDK (sign-in and billing, served by no registry).
package cn.uc.gamesdk

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.exception.AliNotInitException
import cn.gundam.sdk.shell.open.OrderInfo
import cn.gundam.sdk.shell.open.ParamInfo
import cn.gundam.sdk.shell.param.SDKParams
import java.util.UUID

class UCGameSdk private constructor() {

    private val receivers = mutableListOf<SDKEventReceiver>()
    private var inited = false

    fun registerSDKEventReceiver(receiver: SDKEventReceiver?) = receiver?.let { receivers += it }
    fun unregisterSDKEventReceiver(receiver: SDKEventReceiver?) = receivers.remove(receiver)

    /** Delivers an event as the SDK's screens do (e.g. 23, account switch) */
    fun sendEvent(event: Int, vararg args: Any?) {
        for (receiver in receivers.toList()) {
            receiver.javaClass.declaredMethods.filter { it.getAnnotation(Subscribe::class.java)?.event == event }
                .forEach { it.isAccessible = true; it.invoke(receiver, *args) }
        }
    }

    fun initSdk(activity: Activity, params: SDKParams, flag: Boolean) {
        Log.d(TAG, "initSdk $params")
        val gameId = (params["gameParams"] as? ParamInfo)?.get("gameId") as? Int ?: 0
        inited = gameId > 0
        if (inited) sendEvent(1) else sendEvent(2, "invalid game id $gameId")
    }

    private fun call(name: String, params: SDKParams?) {
        if (!inited) throw AliNotInitException()
        Log.d(TAG, "$name $params")
    }

    /**
     * This skips any sign-in screen: it logs the call and at once fires event 4 with a random UUID
     * as the sid, whereas the real UCGameSdk first shows its own login page.
     */
    fun login(activity: Activity, params: SDKParams?) {
        call("login", params)
        sendEvent(4, UUID.randomUUID().toString())
    }

    /** Answers unpaid: the player leaves the pay page */
    fun pay(activity: Activity, params: SDKParams) {
        call("pay", params)
        sendEvent(8, OrderInfo(params["cpOrderId"].toString(), params["amount"].toString(), 0, "none"))
    }

    fun submitRoleData(activity: Activity, params: SDKParams) = call("submitRoleData", params)

    fun logout(activity: Activity, params: SDKParams?) {
        call("logout", params)
        sendEvent(13)
    }

    fun exit(activity: Activity, params: SDKParams?) {
        call("exit", params)
        AlertDialog.Builder(activity).setMessage("Exit?")
            .setPositiveButton("Exit") { _, _ -> sendEvent(15, "exit") }
            .setNegativeButton("Cancel") { _, _ -> sendEvent(16, "cancel") }
            .show()
    }

    companion object {
        private const val TAG = "UCGameSdk"
        private val sdk = UCGameSdk()
        fun defaultSdk() = sdk
    }
}
