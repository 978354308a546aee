/*
 * Declares the Retrofit calls behind HomeRepository: diet day, range and stats, water records and
 * beverages, weight records and display unit, and body dimensions. Paths come from HttpConstant
 * where it names them. Every call suspends and returns its payload wrapped in ApiEnvelope.
 */
package com.thin.app.home

import com.thin.app.core.network.ApiEnvelope
import com.thin.app.core.network.HttpConstant
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation; each method's annotation fixes its HTTP verb and path, and
 * the parameter annotations say where each argument goes.
 */
interface HomeApi {
    @GET(HttpConstant.URL_DIET_STATS)
    suspend fun dietStats(@Query("type") type: String, @Query("date") date: String?): ApiEnvelope<DietStatsPayload>

    /**
     * Unlike most calls here, the path is written out in place rather than taken from
     * HttpConstant.
     */
    @GET("app/v1/diet/range")
    suspend fun dietRange(@Query("start_date") startDate: String, @Query("end_date") endDate: String): ApiEnvelope<DietRangePayload>

    @GET(HttpConstant.URL_DIET_TODAY)
    suspend fun dietToday(@Query("date") date: String?): ApiEnvelope<DietTodayPayload>

    @GET(HttpConstant.URL_WATER_TODAY)
    suspend fun waterToday(@Query("date") date: String?): ApiEnvelope<WaterTodayPayload>

    @FormUrlEncoded
    @POST(HttpConstant.URL_WATER_ADD)
    suspend fun addWater(
        @Field("amount") amount: Int,
        @Field("record_date") date: String,
        @Field("record_time") time: String,
        @Field("beverage_id") beverageId: String,
    ): ApiEnvelope<Any?>

    /**
     * Water record ids are strings, while weight ids below are Int.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_WATER_EDIT)
    suspend fun editWater(@Field("id") id: String, @Field("amount") amount: Int, @Field("beverage_id") beverageId: String): ApiEnvelope<Any?>

    /**
     * type and date go in the query string; a null date is left out.
     */
    @GET(HttpConstant.URL_WATER_LIST)
    suspend fun waterList(@Query("type") type: String, @Query("date") date: String?): ApiEnvelope<WaterListPayload>

    @FormUrlEncoded
    @POST(HttpConstant.URL_WATER_DELETE)
    suspend fun deleteWater(@Field("id") id: String): ApiEnvelope<Any?>

    @GET("app/v1/water/beverages")
    suspend fun waterBeverages(): ApiEnvelope<WaterBeverageList>

    @GET("app/v1/water/beverageIcons")
    suspend fun waterBeverageIcons(): ApiEnvelope<WaterBeverageIcons>

    /**
     * The new order travels as a JSON body: items of id and sort_order.
     */
    @POST("app/v1/water/beverages/sort")
    suspend fun sortWaterBeverages(@Body body: WaterBeverageSortRequest): ApiEnvelope<WaterBeverageList>

    /**
     * The request object is written to the body by the configured converter, not as form fields.
     */
    @POST("app/v1/water/beverages/add")
    suspend fun addWaterBeverage(@Body body: WaterBeverageCreateRequest): ApiEnvelope<WaterBeverage>

    /**
     * The water target is posted to the diet target endpoint, whose answer is DietTargetPayload.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_DIET_SET_TARGET)
    suspend fun updateWaterTarget(@Field("water_target") waterTarget: Int): ApiEnvelope<DietTargetPayload>

    @GET(HttpConstant.URL_WEIGHT_LIST)
    suspend fun weightList(@Query("type") type: String, @Query("date") date: String?): ApiEnvelope<WeightListPayload>

    /**
     * A null record_time is left out of the form.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_WEIGHT_SAVE)
    suspend fun saveWeight(
        @Field("weight") weight: String,
        @Field("display_unit") displayUnit: String,
        @Field("record_date") recordDate: String,
        @Field("record_time") recordTime: String?,
    ): ApiEnvelope<WeightSavePayload>

    /**
     * Unlike saveWeight, editing requires a non-null record_time.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_WEIGHT_EDIT)
    suspend fun editWeight(
        @Field("id") id: Int,
        @Field("weight") weight: String,
        @Field("display_unit") displayUnit: String,
        @Field("record_date") recordDate: String,
        @Field("record_time") recordTime: String,
    ): ApiEnvelope<Any?>

    /**
     * Weight ids are sent as Int, while water and dimension deletes send String ids.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_WEIGHT_DELETE)
    suspend fun deleteWeight(@Field("id") id: Int): ApiEnvelope<Any?>

    /**
     * Sets only the display unit; it does not convert any stored weight.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_WEIGHT_SET_DISPLAY_UNIT)
    suspend fun setWeightDisplayUnit(@Field("display_unit") displayUnit: String): ApiEnvelope<Any?>

    @GET(HttpConstant.URL_DIMENSION_OVERVIEW)
    suspend fun dimensionOverview(@Query("date") date: String?): ApiEnvelope<DimensionOverviewPayload>

    /**
     * BodyMeasureActivity pairs period_type "month" with a "yyyy-MM" period and "year" with a
     * "yyyy" period.
     */
    @GET(HttpConstant.URL_DIMENSION_TREND)
    suspend fun dimensionTrend(
        @Query("part") part: String,
        @Query("period_type") periodType: String,
        @Query("period") period: String,
    ): ApiEnvelope<DimensionTrendPayload>

    /**
     * page and limit are query parameters, so the history is fetched one page at a time.
     */
    @GET(HttpConstant.URL_DIMENSION_RECORDS)
    suspend fun dimensionRecords(@Query("part") part: String, @Query("page") page: Int, @Query("limit") limit: Int): ApiEnvelope<DimensionRecordsPayload>

    /**
     * The value travels as text, e.g. "72" for 72 cm, together with the record date.
     */
    @FormUrlEncoded
    @POST(HttpConstant.URL_DIMENSION_SAVE)
    suspend fun saveDimension(@Field("part") part: String, @Field("value") value: String, @Field("record_date") recordDate: String): ApiEnvelope<DimensionSavePayload>

    @FormUrlEncoded
    @POST(HttpConstant.URL_DIMENSION_DELETE)
    suspend fun deleteDimension(@Field("id") id: String): ApiEnvelope<DimensionDeletePayload>
}
