/*
 * Declares the Retrofit recharge endpoints: refreshing the user, listing VIP plans, creating an
 * order and checking its status, each wrapped in an ApiEnvelope. Order bodies are plain string
 * maps, so the caller sets their keys and values.
 */
package com.thin.app.recharge

import com.thin.app.core.network.ApiEnvelope
import com.thin.app.startup.StartupLoginPayload
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface RechargeApi {
    @GET("app/v1/user/info")
    suspend fun refreshUser(): ApiEnvelope<StartupLoginPayload>

    @GET("vip_list_new")
    suspend fun vipList(): ApiEnvelope<VipListData>

    @POST("app/v1/order/create")
    suspend fun createOrder(@Body body: Map<String, String>): ApiEnvelope<PayOrderResult>

    @POST("app/v1/order/checkStatus")
    suspend fun checkOrder(@Body body: Map<String, String>): ApiEnvelope<Any?>
}
