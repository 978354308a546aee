/*
 * Creates the SportApi Retrofit implementation through NetworkModule.
 */
package com.thin.app.sport

import com.thin.app.core.network.NetworkModule

fun createSportApi(): SportApi = NetworkModule.create(SportApi::class.java)
