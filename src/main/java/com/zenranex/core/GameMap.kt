/*
 * Keys of the maps the game passes to pay and the role calls.
 */
package com.zenranex.core

/** 游戏参数表的键 */
object GameMap {
    const val PRODUCT_PRICE = "product_price"
    const val ROLE_ID = "role_id"
    const val ROLE_NAME = "role_name"
    const val ROLE_LEVEL = "role_level"
    const val ROLE_TIME = "role_time"
    const val SERVER_ID = "server_id"
    const val SERVER_NAME = "server_name"
}
