/*
 * Robolectric tests run ZenranexConnector against the UCGameSdk stub and a loopback
 * ConnectorServer. The class is its own ConnectorListener and appends each callback as a line to
 * heard; SDK calls are checked through ShadowLog lines tagged UCGameSdk. Each test calls start
 * first, which points the activity's meta-data at the server and inits the connector. await then
 * idles the main looper so that replies posted from the HTTP thread reach the listener. tearDown
 * stops the server and destroys the connector, since defaultSdk is one object shared by every
 * test.
 */
package com.zenranex.connector

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import cn.uc.gamesdk.UCGameSdk
import com.zenranex.connector.base.ConnectorListener
import com.zenranex.core.GameMap
import connectorserver.ConnectorServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ZenranexConnectorTest : ConnectorListener {

    private val SDK = "UCGameSdk"
    private val server = ConnectorServer()
    private val heard = mutableListOf<String>()
    private lateinit var connector: ZenranexConnector

    override fun onInitSuccess(channelId: String) { heard += "init $channelId" }
    override fun onLoginSuccess(channelId: String, userId: String, sessionId: String, extra: String?) {
        heard += "login $channelId $userId $extra"
    }
    override fun onLogoutSuccess() { heard += "logout" }
    override fun onPaySuccess(orderId: String) { heard += "paid $orderId" }
    override fun onPayFailed(msg: String) { heard += "failed $msg" }

    private fun start(gameId: String = "7") {
        // initReadsSettings expects this launch extra to come back in the SDK log as
        // pullup_info=pull.
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("data", "pull")).setup().get()
        activity.applicationInfo.metaData = Bundle().apply {
            mapOf("channel" to "uc", "channel_id" to "12", "rate" to "100", "cp_id" to "3", "server_id" to "5",
                "game_id" to gameId, "orientation" to "landscape", "server_url" to server.url).forEach(::putString)
        }
        connector = ZenranexConnector(activity, this)
        // The stub answers initSdk synchronously, so "init 12" is already in heard when start
        // returns.
        connector.init()
    }

    /** Idles the main looper until [size] answers are heard */
    private fun await(size: Int = 0) {
        // This polls at most 200 times with 10 ms sleeps, about 2 s, and returns without failing
        // on timeout. Called with no argument after start, it never matches, since heard already
        // holds the init line, so it waits the full 2 s.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.size == size) return
            Thread.sleep(10)
        }
    }

    private fun logs(tag: String = "Connector") = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * With rate 100, a price of 600 must reach the SDK as amount=6.00.
     */
    private fun pay() = connector.pay(mapOf(GameMap.PRODUCT_PRICE to "600"))

    @After
    fun tearDown() = server.stop().also { connector.onDestroy() }

    @Test
    fun initReadsSettings() {
        start()
        assertEquals(listOf("init 12"), heard)
        val init = logs(SDK).single()
        listOf("cpId=3", "serverId=5", "gameId=7", "LANDSCAPE", "pullup_info=pull").forEach { assertTrue(init.contains(it)) }
    }

    @Test
    fun initWithoutGameIdFails() {
        start(gameId = "0")
        assertTrue(heard.isEmpty())
        assertTrue(logs().any { it.startsWith("uc onInitFailed") })
    }

    @Test
    fun loginAndPay() {
        start()
        connector.login()
        await(2)
        val userId = connector.getUserId()
        // extra arrives as null; the user id is "u" plus the first 12 hex digits of the MD5 of the
        // stub's random sid.
        assertEquals("login 12 $userId null", heard[1])
        pay()
        await(3)
        assertEquals(3, heard.size)
        val order = heard[2].removePrefix("paid ")
        val pay = logs(SDK).single { it.startsWith("pay") }
        listOf("amount=6.00", "cpOrderId=$order", "accountId=$userId", "sign=").forEach { assertTrue(pay.contains(it)) }
    }

    @Test
    fun refusedLoginAndOrder() {
        start()
        // This sends the stub's login event with an empty sid, which the server refuses with no
        // callback. The first order fails because no session is stored. The second fails because
        // the stopped server makes post fall back to "{}". Both report an empty message.
        UCGameSdk.defaultSdk().sendEvent(4, "")
        pay()
        await(2)
        server.stop()
        pay()
        await(3)
        assertEquals(listOf("init 12", "failed ", "failed "), heard)
        assertTrue(logs(SDK).none { it.startsWith("pay") })
    }

    @Test
    fun roleDataIsSubmitted() {
        start()
        val role = GameMap.run { listOf(ROLE_ID, ROLE_NAME, ROLE_LEVEL, ROLE_TIME, SERVER_ID, SERVER_NAME) }.associateWith { "9" }
        connector.enterGame(role)
        connector.createRole(role)
        connector.recordRoleInf(role)
        val keys = listOf("roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName")
        // Each of the three calls must yield one SDK log with all six renamed keys, such as
        // role_time as roleCTime.
        assertEquals(3, logs(SDK).count { log -> keys.all { log.contains("$it=9") } })
    }

    @Test
    fun logoutAndExitCancel() {
        start()
        connector.logout()
        connector.exit()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        await()
        assertTrue(logs().containsAll(listOf("uc onLogoutSucc", "uc onExitCanceled cancel")))
    }

    @Test
    fun accountSwitchLogsInAgain() {
        start()
        // An account switch must report a logout, then sign in again through the server, whose
        // user ids start with u.
        UCGameSdk.defaultSdk().sendEvent(23, "sid")
        await(3)
        assertEquals("logout", heard[1])
        assertTrue(heard[2].startsWith("login 12 u"))
    }

    @Test
    fun destroyStopsEvents() {
        start()
        connector.onDestroy()
        UCGameSdk.defaultSdk().sendEvent(23, "sid")
        await()
        assertEquals(listOf("init 12"), heard)
    }
}
