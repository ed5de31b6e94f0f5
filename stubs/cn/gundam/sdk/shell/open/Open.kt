// Stand-in for the channel game SDK's open types.
package cn.gundam.sdk.shell.open

enum class UCLogLevel { DEBUG }
enum class UCOrientation { LANDSCAPE, PORTRAIT }

class OrderInfo(val orderId: String, val orderAmount: String, val payWay: Int, val payWayName: String)

class ParamInfo : HashMap<String, Any>() {
    fun setCpId(value: Int) = put("cpId", value)
    fun setServerId(value: Int) = put("serverId", value)
    fun setGameId(value: Int) = put("gameId", value)
    fun setEnablePayHistory(value: Boolean) = put("enablePayHistory", value)
    fun setEnableUserChange(value: Boolean) = put("enableUserChange", value)
    fun setOrientation(value: UCOrientation) = put("orientation", value)
}
