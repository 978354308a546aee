/*
 * Drives the food camera, text recognition, food detail, catalogue and custom food screens end to
 * end against the test server. Native graphics mode lets real bitmaps be decoded and drawn. Each
 * test signs in by phone, sometimes becomes a member, launches a screen, acts on its views and
 * then reads back what the server stored for today's diet or its uploads. idleUntil with long
 * timeouts covers work that posts back to the main looper. dietTodayAfter pairs an action with
 * waiting for the records it should create.
 */
package com.thin.app.camera

import android.Manifest
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.findViewsWithClass
import com.thin.app.idleUntil
import com.thin.app.kindspop.FoodCatalogEditPopup
import com.thin.app.resetStatic
import com.thin.app.recharge.RechargeActivity
import com.thin.app.tap
import com.thin.app.testServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

@RunWith(ThinTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The date in ISO yyyy-MM-dd form, which the screens' intents take and today's diet is read
     * for.
     */
    private val today = LocalDate.now().toString()

    @Test
    fun albumPhotoIsCutOutRecognisedAndSavedAsMeal() {
        signInByPhone()
        becomeMember()
        // An album-style image launch with a photo that carries an orientation tag. Cut-out and
        // recognition can take long, hence the minute-long wait for the result name.
        val camera = launch(FoodCameraActivity::class.java, FoodCameraActivity.intentForImage(app, turnedPhoto(app.cacheDir).path, today))
        assertTrue(idleUntil(60_000) { camera.findViewById<View>(R.id.resultFoodName)?.isShown == true })
        val name = camera.findViewById<TextView>(R.id.resultFoodName).text.toString()
        // single() also checks that one confirm saved exactly one record.
        val record = dietTodayAfter { camera.findViewById<View>(R.id.confirmButton).performClick() }.single()
        assertEquals(name, record["food"].asJsonObject["name"].asString)
        // Both the plain cut-out and the outlined sticker went up; the meal keeps them as PNGs,
        // upright as the photo's orientation tag says: the dish stands taller than it is wide.
        for (key in listOf("image_url", "original_image_url")) {
            val png = testServer().uploaded(record[key].asString)
            assertNotNull(key, png)
            // 0x89 is the first byte of the PNG signature.
            assertEquals(0x89.toByte(), png!![0])
            // inJustDecodeBounds fills only the options' width and height, without building the
            // bitmap.
            val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeByteArray(png, 0, png.size, it) }
            assertTrue("$key ${size.outWidth}x${size.outHeight}", size.outHeight > size.outWidth)
        }
    }

    @Test
    fun anImageThatCannotBeReadClosesTheImagePage() {
        signInByPhone()
        val broken = File(app.cacheDir, "broken.jpg").apply { writeText("not an image") }
        val camera = launch(FoodCameraActivity::class.java, FoodCameraActivity.intentForImage(app, broken.path, today))
        // No camera is bound for an image launch, so the page closes rather than showing a dead shutter.
        assertTrue(idleUntil { camera.isFinishing })
        // The page closes with the invalid-image message as its last toast.
        assertEquals(app.getString(R.string.food_result_image_invalid), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recognitionWithoutMembershipShowsTheVipOverlayLeadingToRecharge() {
        signInByPhone()
        val camera = launch(FoodCameraActivity::class.java, FoodCameraActivity.intentForImage(app, platePhoto(app.cacheDir).path, today))
        val overlay = camera.findViewById<View>(R.id.vipConfirm)
        // Without membership the VIP overlay shows instead of a result.
        assertTrue(idleUntil(60_000) { overlay.isShown })
        overlay.performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
        // The overlay leads to RechargeActivity, and nothing is saved to today's diet.
        assertTrue(dietToday().isEmpty())
    }

    @Test
    fun textRecognitionShowsTheResultAndSavesIt() {
        signInByPhone()
        becomeMember()
        val screen = launch(FoodRecognizeActivity::class.java, FoodRecognizeActivity.intentForText(app, "鸡蛋 100g", today))
        // Text input needs no image work, but recognition still goes through the server, hence the
        // 20 s wait.
        assertTrue(idleUntil(20_000) { screen.findViewById<View>(R.id.resultContainer).isShown })
        assertEquals("鸡蛋", screen.findViewById<TextView>(R.id.resultFoodName).text.toString())
        val record = dietTodayAfter { screen.findViewById<View>(R.id.confirmButton).performClick() }.single()
        // 100 g of egg is stored at about 144 kcal, compared within 0.5.
        assertEquals(144.0, record["calories"].asDouble, 0.5)
    }

    @Test
    fun savedMealOpensInDetailAndDeleteRemovesIt() {
        signInByPhone()
        // The record is created straight on the server, dated now in Unix seconds, so the detail
        // screen has a meal to open.
        serverPost("app/v1/diet/save", "name" to "番茄炒蛋", "calories" to "230", "meal_type" to "lunch", "date" to (System.currentTimeMillis() / 1000).toString())
        val id = dietToday().single()["id"].asInt
        val detail = launch(FoodDetailActivity::class.java, FoodDetailActivity.intent(app, id, today))
        detail.window.decorView.waitFor("番茄炒蛋")
        detail.findViewById<View>(R.id.deleteButton).performClick()
        detail.window.decorView.waitFor(app.getString(R.string.common_confirm_ok))
        // Delete asks for confirmation. The OK text is waited for, then tap climbs to its nearest
        // clickable ancestor.
        detail.window.decorView.tap(app.getString(R.string.common_confirm_ok))
        assertTrue(idleUntil(10_000) { dietToday().isEmpty() })
    }

    @Test
    fun catalogueSelectionOfTwoFoodsIsAddedAsOneMeal() {
        signInByPhone()
        val catalogue = launch(FoodCollectionActivity::class.java, FoodCollectionActivity.intent(app, today))
        val list = catalogue.findViewById<RecyclerView>(R.id.foodList)
        // At least two foods must be loaded before the first two rows are picked.
        assertTrue(idleUntil(10_000) { (list.adapter?.itemCount ?: 0) >= 2 })
        for (row in 0..1) {
            // Each row's holder is waited for and looked up afresh, since a holder only exists
            // once its row is laid out.
            idleUntil { list.findViewHolderForAdapterPosition(row) != null }
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.addButton).performClick()
        }
        // The rows have an addButton too: the screen's own one is in the bottom bar.
        val records = dietTodayAfter(count = 2, timeoutMs = 60_000) { catalogue.findViewById<View>(R.id.bottomBar).findViewById<View>(R.id.addButton).performClick() }
        // The two picks become separate records, one per food, all under a single meal type.
        assertEquals(setOf("米饭", "全麦面包"), records.map { it["food"].asJsonObject["name"].asString }.toSet())
        assertEquals(1, records.map { it["meal_type"].asString }.distinct().size)
    }

    @Test
    fun confirmingASelectedFoodsAmountOnlyUpdatesIt() {
        signInByPhone()
        val catalogue = launch(FoodCollectionActivity::class.java, FoodCollectionActivity.intent(app, today))
        val list = catalogue.findViewById<RecyclerView>(R.id.foodList)
        assertTrue(idleUntil(10_000) { list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.addButton).performClick()
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        // A tap on a selected row's card opens the amount editor; confirming it leaves the amount as it was.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.foodCard).performClick()
        assertTrue(idleUntil { catalogue.window.decorView.findViewsWithClass<FoodCatalogEditPopup>().isNotEmpty() })
        catalogue.window.decorView.findViewsWithClass<FoodCatalogEditPopup>().single().findViewById<View>(R.id.confirmButton).performClick()
        // The wait gives a wrong save or close the time to happen. Its result is ignored, and only
        // the checks below decide the test.
        idleUntil(5_000) { catalogue.isFinishing || dietToday().isNotEmpty() }
        assertFalse(catalogue.isFinishing)
        assertTrue(dietToday().isEmpty())
    }

    @Test
    fun customFoodIsCreatedWithPhotoAndUnit() {
        signInByPhone()
        // The permissions are granted up front so the picker opens with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = launch(ManualFoodActivity::class.java, ManualFoodActivity.intentForCustomFood(app))
        // PictureSelector drops an open within 600 ms of its last one (SystemClock), and Robolectric's clock restarts at 100 ms.
        resetStatic(DoubleUtils::class.java, "lastClickTime", SystemClock.elapsedRealtime() - 600)
        screen.findViewById<View>(R.id.imageButton).performClick()
        // The result listener being set shows the picker has opened and is waiting for a choice.
        idleUntil { SelectorProviders.getInstance().selectorConfig.onResultCallListener != null }
        // The album answers with one picture, as the picker does after a tap.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia(app, platePhoto(app.cacheDir).path)))
        screen.findViewById<EditText>(R.id.nameInput).setText("自制沙拉")
        screen.findViewById<EditText>(R.id.portionInput).setText("2")
        screen.findViewById<EditText>(R.id.caloriesInput).setText("180")
        // No unit is held until one is picked, so none is shown.
        assertEquals("", screen.findViewById<TextView>(R.id.unitValue).text.toString())
        screen.findViewById<View>(R.id.unitRow).performClick()
        screen.window.decorView.waitFor(app.getString(R.string.manual_food_unit_portion))
        screen.window.decorView.tap(app.getString(R.string.manual_food_unit_portion))
        screen.findViewById<View>(R.id.recordButton).performClick()
        // Recording closes the screen once the food is saved.
        assertTrue(idleUntil(60_000) { screen.isFinishing })
        // The custom catalogue is then fetched directly through FoodRepository from the server.
        val custom = runBlocking { FoodRepository().foodCatalogFoods("custom", null) } as com.thin.app.core.network.NetworkResult.Success
        val food = custom.data.single()
        assertEquals("自制沙拉", food.food.name)
        // The portion unit picked in the sheet is stored under the code serving.
        assertEquals("serving", food.portionUnitCode)
        // The picked photo was uploaded, and the food's image names that upload.
        assertTrue(testServer().uploaded(food.food.image!!) != null)
    }

    /** Runs [action] and waits until the stand-in holds [count] diet records for today. */
    private fun dietTodayAfter(count: Int = 1, timeoutMs: Long = 20_000, action: () -> Unit): List<com.google.gson.JsonObject> {
        action()
        // The action runs first, then the wait passes once at least count records exist.
        assertTrue("no diet saved", idleUntil(timeoutMs) { dietToday().size >= count })
        // The list is read again after the wait, so it may hold more than count.
        return dietToday()
    }
}
