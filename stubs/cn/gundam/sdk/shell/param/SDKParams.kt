// Stand-in for the channel game SDK's parameter map.
package cn.gundam.sdk.shell.param

class SDKParams : HashMap<String, Any?>()
