/*
 * The eight calorie-share home-screen widgets: small self and friend cards and medium and large
 * shared cards, each light and dark. Their infos sit in res/xml. Every update first draws the
 * cached snapshot, then fetches a fresh one from the server; CalorieShareWidgetUpdater draws all
 * eight each time.
 */
package com.thin.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

abstract class CalorieShareWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        CalorieShareWidgetUpdater.renderCached(context)
        CalorieShareWidgetUpdater.requestRefresh(context)
    }
}

class MyIntakeSmallWidgetProvider : CalorieShareWidgetProvider()

class FriendIntakeSmallWidgetProvider : CalorieShareWidgetProvider()

class SharedIntakeMediumWidgetProvider : CalorieShareWidgetProvider()

class SharedIntakeLargeWidgetProvider : CalorieShareWidgetProvider()

class MyIntakeSmallDarkWidgetProvider : CalorieShareWidgetProvider()

class FriendIntakeSmallDarkWidgetProvider : CalorieShareWidgetProvider()

class SharedIntakeMediumDarkWidgetProvider : CalorieShareWidgetProvider()

class SharedIntakeLargeDarkWidgetProvider : CalorieShareWidgetProvider()
