/*
 * Create-order response adding the SignUC signature that onCreateOrderResponse passes to the SDK's
 * pay.
 */
package com.zenranex.connector

import com.zenranex.connector.domestic.http.response.BaseOrderRps

data class UcOrderRps(val SignUC: String) : BaseOrderRps()
