// Stand-in for the channel game SDK's event types.
package cn.gundam.sdk.shell.even

/** Receives SDK events through its @Subscribe methods */
abstract class SDKEventReceiver

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe(val event: Int)
