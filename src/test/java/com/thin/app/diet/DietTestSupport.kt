package com.thin.app.diet

import com.thin.app.core.network.NetworkResult
import com.thin.app.initTestApp
import com.thin.app.login.LoginRepository
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/** Signs a fresh guest in against the server stand-in and returns its token. */
fun signInGuest(): String {
    initTestApp()
    return (runBlocking { LoginRepository().guestLogin() } as NetworkResult.Success).data.token
}

/** Saves one meal through the stand-in's diet/save, as the food camera does. */
fun saveMeal(
    token: String,
    name: String,
    kcal: Int,
    date: LocalDate = LocalDate.now(),
    time: LocalTime = LocalTime.of(12, 30),
    meal: String = "lunch",
    carbs: Double = 0.0,
    protein: Double = 0.0,
    fat: Double = 0.0,
    grams: Double = 0.0,
    image: String = "",
) {
    val body = FormBody.Builder()
        .add("name", name).add("calories", kcal.toString()).add("meal_type", meal)
        .add("carbohydrates", carbs.toString()).add("protein", protein.toString()).add("fat", fat.toString()).add("weight_g", grams.toString())
        .apply { if (image.isNotEmpty()) add("image", image) }
        .add("date", date.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond().toString())
        .build()
    val request = Request.Builder().url(System.getProperty("thin.api.baseUrl") + "app/v1/diet/save")
        .header("token", token).post(body).build()
    OkHttpClient().newCall(request).execute().use { check(it.isSuccessful && it.body!!.string().contains("\"code\":1")) }
}

/** Sets the daily calorie target through the stand-in's diet/setTarget, as the target screen does. */
fun setCalorieTarget(token: String, kcal: Int) {
    val request = Request.Builder().url(System.getProperty("thin.api.baseUrl") + "app/v1/diet/setTarget")
        .header("token", token).post(FormBody.Builder().add("calorie_target", kcal.toString()).build()).build()
    OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) }
}
