// Stand-in for the channel game SDK's exceptions.
package cn.gundam.sdk.shell.exception

class AliLackActivityException : Exception()
class AliNotInitException : Exception()
