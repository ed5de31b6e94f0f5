/*
 * Connects the game's connector calls to UCGameSdk and reports results to ldListener. init
 * registers an event receiver and starts the SDK with ids read from manifest metadata. Login is
 * two-step: the SDK login's session id reaches connectorLogin through the receiver, and the
 * server's answer arrives in onLoginResponse. Paying is also two-step: pay saves its params and
 * asks the server for an order, then onCreateOrderResponse hands the order and signature to the
 * SDK's pay. init must run first, because cpId and the receiver are set up only in ucInit.
 */
package com.zenranex.connector

import android.app.Activity
import android.text.TextUtils
import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException
import cn.gundam.sdk.shell.open.OrderInfo
import cn.gundam.sdk.shell.open.ParamInfo
import cn.gundam.sdk.shell.open.UCLogLevel
import cn.gundam.sdk.shell.open.UCOrientation
import cn.gundam.sdk.shell.param.SDKParams
import cn.uc.gamesdk.UCGameSdk
import com.zenranex.connector.base.ConnectorListener
import com.zenranex.connector.domestic.DomesticConnector
import com.zenranex.connector.domestic.http.request.BaseLoginReq
import com.zenranex.connector.domestic.http.response.BaseOrderRps
import com.zenranex.connector.domestic.http.response.LoginResponse
import com.zenranex.core.GameMap
import com.zenranex.core.utils.getMetaData
import java.text.DecimalFormat

class ZenranexConnector(private val activity: Activity, private val ldListener: ConnectorListener) :
    DomesticConnector(activity) {

    /**
     * Created and registered in ucInit and unregistered in onDestroy; it stays null until init
     * runs.
     */
    private var sdkEventReceiver: LdSDKEventReceiver? = null
    /**
     * Set from the cp_id metadata in ucInit and later passed to connectorLogin by the receiver; it
     * is still empty if a login arrives before init.
     */
    private var cpId: String = ""
    /**
     * Order number from the latest successful create-order response, read by the receiver when it
     * reports payment; each new pay overwrites it.
     */
    private var orderId: String = ""

    /**
     * Builds the game parameters and SDK params and starts the SDK; success is reported to
     * ldListener only through the receiver's onInitSucc.
     */
    private fun ucInit() {
        sdkEventReceiver = LdSDKEventReceiver(this)
        UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver)

        val info = ParamInfo().apply {
            // toInt is not guarded here, so missing or non-numeric cp_id, server_id or game_id
            // metadata throws NumberFormatException out of init.
            this@ZenranexConnector.cpId = activity.getMetaData("cp_id")
            setCpId(this@ZenranexConnector.cpId.toInt())
            setServerId(activity.getMetaData("server_id").toInt())
            setGameId(activity.getMetaData("game_id").toInt())
            setEnablePayHistory(true)
            setEnableUserChange(false)
            // Any value other than exactly "landscape", including a missing one, selects portrait.
            setOrientation(
                if (activity.getMetaData("orientation") == "landscape") {
                    UCOrientation.LANDSCAPE
                } else {
                    UCOrientation.PORTRAIT
                }
            )
        }

        // pullup_info
        var pullUpInfo: String? = activity.intent?.dataString
        // Falls back to the "data" extra when the intent has no data string; the result may still
        // be null and is put into the params unchanged.
        if (TextUtils.isEmpty(pullUpInfo)) {
            pullUpInfo = activity.intent?.getStringExtra("data")
        }

        // sdkParams
        val params = SDKParams().apply {
            put("logLevel", UCLogLevel.DEBUG)
            put("debugMode", false)
            put("gameParams", info)
            put("pullup_info", pullUpInfo)
        }

        // Only AliLackActivityException is caught and printed; other failures propagate to the
        // caller of init.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, params, false)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        }
    }


    override fun init() {
        super.init()
        ucInit()
    }

    override fun login() {
        super.login()
        try {
            // The login result does not return here; onLoginSucc in the receiver receives the
            // session id.
            UCGameSdk.defaultSdk().login(activity, null)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    override fun onLoginResponse(response: LoginResponse) {
        super.onLoginResponse(response)
        // Only code "1" reaches the listener; other codes produce no callback from this method.
        if (response.code == "1") {
            ldListener.onLoginSuccess(getChannelId(), getUserId(), getSessionId(), null)
        }
    }

    override fun onCreateOrderResponse(json: String, response: BaseOrderRps) {
        super.onCreateOrderResponse(json, response)
        // Parses the raw json again as UcOrderRps, because SignUC is declared only on that type.
        val rps = getGson().fromJson(json, UcOrderRps::class.java)
        if (rps.code == "1") {
            orderId = rps.order
            // The price comes from the params saved by pay; a missing price becomes "100" and is
            // then divided by getRate in formatPrice.
            val price = payParams?.get(GameMap.PRODUCT_PRICE) ?: "100"

            val params = SDKParams().apply {
                // The server order number is used both as the callback info and as the game's
                // order id.
                put("callbackInfo", orderId)
                put("amount", formatPrice(price))
                put("cpOrderId", orderId)
                put("accountId", getUserId())
                put("signType", "md5")
                put("sign", rps.SignUC)
            }

            try {
                UCGameSdk.defaultSdk().pay(activity, params)
            } catch (e: AliLackActivityException) {
                e.printStackTrace()
            } catch (e: AliNotInitException) {
                e.printStackTrace()
            }
        } else {
            // A code other than "1" skips the SDK payment and reports failure with an empty
            // message.
            ldListener.onPayFailed("")
        }
    }

    /**
     * Saved by pay before the order request so that onCreateOrderResponse can recover the price;
     * only the latest request is kept.
     */
    private var payParams: Map<String, String>? = null
    override fun pay(params: Map<String, String>) {
        super.pay(params)
        payParams = params
        val price = params[GameMap.PRODUCT_PRICE] ?: "100"

        // The amount is formatted in the same way as in onCreateOrderResponse, so the signed
        // amount and the amount paid are the same string.
        val ucOrderSign = UcOrderSign(
            amount = formatPrice(price),
            cpOrderId = "",
            accountId = getUserId(),
            signType = "MD5",
            callbackInfo = UcOrderSign.Info(
                test = false
            )
        )

        // The sign data travels as a JSON string inside the request rather than as separate
        // fields.
        val ucOrderReq = UcOrderReq(ucOrderSign = getGson().toJson(ucOrderSign))
        connectorCreateOrder(params, ucOrderReq)
    }

    private fun formatPrice(price: String): String {
        // For example, price "600" with getRate() returning 100 gives 6.0 and formats as "6.00"; a
        // non-numeric price throws NumberFormatException.
        return DecimalFormat("0.00").format(price.toDouble() / getRate())
    }

    override fun logout() {
        super.logout()
        try {
            // The outcome arrives at onLogoutSucc or onLogoutFailed, which only log it.
            UCGameSdk.defaultSdk().logout(activity, null)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    override fun exit() {
        super.exit()
        try {
            // If the exit is confirmed, the receiver's onExit ends the process; if it is
            // cancelled, onExitCanceled only logs.
            UCGameSdk.defaultSdk().exit(activity, null)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes the receiver created in ucInit, which is null if init never ran.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver)
    }

    /**
     * Entering the game, recording role info and creating a role all send the same role payload
     * through submitRoleData.
     */
    override fun enterGame(params: Map<String, String>) {
        super.enterGame(params)
        submitRoleData(params)
    }

    override fun recordRoleInf(params: Map<String, String>) {
        super.recordRoleInf(params)
        submitRoleData(params)
    }

    override fun createRole(params: Map<String, String>) {
        super.createRole(params)
        submitRoleData(params)
    }


    /**
     * Maps game keys onto SDK role fields; roleId, roleName, zoneId and zoneName are put even when
     * null.
     */
    private fun submitRoleData(params: Map<String, String>) {
        val roleData = SDKParams().apply {
            put("roleId", params[GameMap.ROLE_ID])
            put("roleName", params[GameMap.ROLE_NAME])
            // Level and creation time are added only when present, and toLong throws
            // NumberFormatException on non-numeric text.
            params[GameMap.ROLE_LEVEL]?.let { put("roleLevel", it.toLong()) }
            params[GameMap.ROLE_TIME]?.let { put("roleCTime", it.toLong()) }
            put("zoneId", params[GameMap.SERVER_ID])
            put("zoneName", params[GameMap.SERVER_NAME])
        }
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, roleData)
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        }
    }


    class LdSDKEventReceiver(private val connector: ZenranexConnector) :
        SDKEventReceiver() {

        @Subscribe(event = 1)
        private fun onInitSucc() {
            connector.connectorLog("${connector.getChannel()} onInitSucc")
            // Only init success notifies ldListener; onInitFailed below only logs, so the listener
            // gets no failure callback.
            connector.ldListener.onInitSuccess(connector.getChannelId())

        }

        @Subscribe(event = 2)
        private fun onInitFailed(str: String) {
            connector.connectorLog("${connector.getChannel()} onInitFailed $str")

        }

        @Subscribe(event = 4)
        private fun onLoginSucc(sid: String) {
            connector.connectorLog("${connector.getChannel()} onLoginSucc $sid")
            // Passes an empty first argument, the cpId read at init and the SDK session id; the
            // server's answer comes back in onLoginResponse.
            connector.connectorLogin("", connector.cpId, sid, BaseLoginReq())
        }

        @Subscribe(event = 5)
        private fun onLoginFailed(str: String) {
            connector.connectorLog("${connector.getChannel()} onLoginFailed $str")

        }

        @Subscribe(event = 7)
        private fun onCreateOrderSucc(orderInfo: OrderInfo) {
            connector.connectorLog("${connector.getChannel()} onCreateOrderSucc ${orderInfo.orderId}")
        }

        @Subscribe(event = 8)
        private fun onPayUserExit(orderInfo: OrderInfo) {
            connector.connectorLog(
                "${connector.getChannel()} onPayUserExit orderId=${orderInfo.orderId} " +
                        "orderAmount=${orderInfo.orderAmount} payWay=${orderInfo.payWay} " +
                        "payWayName=${orderInfo.payWayName}"
            )

            // Reports success with the stored server orderId, not the orderInfo.orderId that is
            // logged above.
            connector.ldListener.onPaySuccess(connector.orderId)
        }

        @Subscribe(event = 13)
        private fun onLogoutSucc() {
            connector.connectorLog("${connector.getChannel()} onLogoutSucc")
        }

        @Subscribe(event = 14)
        private fun onLogoutFailed() {
            connector.connectorLog("${connector.getChannel()} onLogoutFailed")
        }

        /**
         * SDK 退出后终止游戏进程。
         */
        @Subscribe(event = 15)
        private fun onExit(s: String) {
            connector.connectorLog("${connector.getChannel()} onExit $s")
            System.exit(0)
        }

        @Subscribe(event = 16)
        private fun onExitCanceled(s: String) {
            connector.connectorLog("${connector.getChannel()} onExitCanceled $s")
        }

        @Subscribe(event = 23)
        private fun onAccountSwitchRequest(sid: String) {
            connector.connectorLog("${connector.getChannel()} 切换账号 $sid")
            // Order matters: the old account is logged out and the listener is told before a fresh
            // SDK login starts, and that login's success again goes through onLoginSucc.
            connector.logout()
            connector.ldListener.onLogoutSuccess()
            connector.login()
        }

    }
}
