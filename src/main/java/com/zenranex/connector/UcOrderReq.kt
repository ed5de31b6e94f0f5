package com.zenranex.connector

import com.zenranex.connector.domestic.http.request.BaseOrderReq

/**
 * 连接器 UC 渠道订单请求
 */
data class UcOrderReq(val ucOrderSign: String) : BaseOrderReq()
