/*
 * Checks the camera feature's rules under Robolectric with real bitmap pixels. The checks cover
 * the food cutout engine on a generated plate photo, MaskPostprocessor's subject selection and
 * hole filling on 64×64 score maps, nutrition scaling by weight and portion, and a save-then-edit
 * round trip to the test server. The score maps come from mask, and the photo and sign-in come
 * from the camera test kit. The save test must sign in first, because both the repository calls
 * and dietToday send the session token.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import android.graphics.Color
import com.seltabex.bgeraser.core.MaskPostprocessor
import com.thin.app.ThinTestRunner
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

/**
 * Native graphics mode makes Canvas drawing and Bitmap pixel reads real, which the alpha and
 * colour checks below depend on.
 */
@RunWith(ThinTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraRulesTest {
    /**
     * Side length of every score map, so pixel (x, y) sits at index y * size + x; for example (32,
     * 32) is index 2080.
     */
    private val size = 64

    /** A square score map: 1 inside [blobs] (x0, y0, x1, y1 exclusive), 0 elsewhere. */
    private fun mask(vararg blobs: IntArray) = FloatArray(size * size) { i ->
        val x = i % size; val y = i / size
        // A blob's end edges are exclusive, so intArrayOf(24, 24, 40, 40) sets x and y from 24 to
        // 39 to 1, and overlapping blobs still give 1.
        if (blobs.any { x >= it[0] && y >= it[1] && x < it[2] && y < it[3] }) 1f else 0f
    }

    @Test
    fun cutoutEnginePreparesTheModelAndClearsThePlateBackground() = runBlocking {
        val engine = FoodCutoutEngine.get(RuntimeEnvironment.getApplication())
        // The engine is prepared before clearBackground is called, and the test fails at once if
        // preparing the model does not succeed.
        assertTrue(engine.prepare().isSuccess)
        val photo = android.graphics.BitmapFactory.decodeFile(platePhoto(RuntimeEnvironment.getApplication().cacheDir).path)
        val cut = engine.clearBackground(photo).getOrThrow()
        // The plate is a 110 px circle centred at (200, 200), so (10, 10) and (390, 390) lie about
        // 269 px from the centre on the background and must be fully transparent.
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)))
        assertEquals(0, Color.alpha(cut.getPixel(390, 390)))
        assertEquals(255, Color.alpha(cut.getPixel(200, 200)))
        // The centre pixel must stay opaque with its colour unchanged; masking with 0xFFFFFF drops
        // alpha so only RGB is compared.
        assertEquals(photo.getPixel(200, 200) and 0xFFFFFF, cut.getPixel(200, 200) and 0xFFFFFF)
    }

    @Test
    fun focusedComponentKeepsTheCentredSubjectAndDropsTheOther() {
        // A centred square and a larger one in the corner: the centred one wins.
        val out = MaskPostprocessor.selectFocusedComponent(mask(intArrayOf(24, 24, 40, 40), intArrayOf(0, 0, 20, 20)), size, size)
        // The corner square covers 400 pixels and the centred one 256, so the result rests on
        // position and not on size; the dropped blob must be exactly 0.
        assertEquals(1f, out[32 * size + 32], 0.01f)
        assertEquals(0f, out[5 * size + 5], 0f)
        // The soft variant gets the same input and must make the same choice.
        val soft = MaskPostprocessor.selectFocusedSoftComponent(mask(intArrayOf(24, 24, 40, 40), intArrayOf(0, 0, 20, 20)), size, size)
        assertEquals(1f, soft[32 * size + 32], 0.01f)
        assertEquals(0f, soft[5 * size + 5], 0f)
    }

    @Test
    fun holesInsideTheSubjectAreFilledAndRefineClosesPinholes() {
        // A ring: the enclosed pocket becomes part of the subject.
        val ring = mask(intArrayOf(16, 16, 48, 48)).also { m -> for (y in 28 until 36) for (x in 28 until 36) m[y * size + x] = 0f }
        assertEquals(1f, MaskPostprocessor.selectFocusedSoftComponent(ring, size, size)[32 * size + 32], 0f)
        // A one-pixel pinhole is closed and the interior stays opaque; outside stays clear.
        val pinhole = mask(intArrayOf(16, 16, 48, 48)).also { it[32 * size + 32] = 0f }
        // The single cleared pixel at (32, 32) must come back near 1, and the far background at
        // (2, 2) must stay exactly 0.
        val refined = MaskPostprocessor.refineSubjectMask(pinhole, size, size)
        assertEquals(1f, refined[32 * size + 32], 0.01f)
        assertEquals(0f, refined[2 * size + 2], 0f)
        // Column 15 is one pixel left of the square's edge at 16, so refining must leave a partial
        // value there rather than a hard 0 or 1.
        assertTrue(refined[32 * size + 15] in 0.05f..0.95f)
    }

    @Test
    fun nutritionScalesByWeightAndPortion() {
        // 150 g of a food measured per 100 g, at half a portion: 200 kcal per origin becomes 150.
        val fromOrigin = FoodNutrition.from(150.0, 100.0, 50, null, null, null, null, null, 200.0, 30.0, 10.0, 5.0, 2.0)
        // Traced: 200 × 150 / 100 = 300 for the full weight, then × 50 / 100 = 150.
        assertEquals(150.0, fromOrigin.scale(fromOrigin.calories, 50), 0.001)
        // Without origin values the shown ones are turned back into the origin basis.
        val fromShown = FoodNutrition.from(150.0, 100.0, 100, 300.0, null, null, null, null, null, null, null, null, null)
        // Traced back: 300 shown for 150 g at 100 % gives 300 × 100 / 150 = 200 per 100 g.
        assertEquals(200.0, fromShown.calories, 0.001)
        val state = FoodRecognizeUiState(ready = true, nutrition = fromShown, percent = 40, currentRemainingKcal = 100)
        // 200 × 150 / 100 × 40 % = 120 kcal shown, and 100 − 120 leaves −20, so the remaining
        // value can go negative.
        assertEquals(120, state.displayKcal)
        assertEquals(-20, state.afterRemainingKcal)
        // Integer bases are used when no nutrition came with the result.
        assertEquals(50, FoodRecognizeUiState(baseKcal = 200, percent = 25).displayKcal)
    }

    @Test
    fun saveSendsBaselineAndPortionScaledValuesAndLeavesBlankImagesOut() {
        signInByPhone()
        val time = Calendar.getInstance()
        // The state carries 300 kcal and 10 g protein per 100 g, for 200 g at 50 %, so the scaled
        // calories come to 300 × 2 × 0.5 = 300 and protein to 10.
        val state = FoodRecognizeUiState(ready = true, foodName = "燕麦", percent = 50, recordTime = time, note = "",
            nutrition = FoodNutrition(weightG = 200.0, originWeightG = 100.0, calories = 300.0, protein = 10.0))
        assertTrue(runBlocking { FoodRepository().saveDiet(state) } is NetworkResult.Success)
        val record = dietToday().single()
        // The stored calories are the portion-scaled value and origin_calories is the baseline;
        // here both are 300, and the image URL is stored as an empty string.
        assertEquals(300.0, record["calories"].asDouble, 0.01)
        assertEquals(300.0, record["origin_calories"].asDouble, 0.01)
        assertEquals(10.0, record["protein"].asDouble, 0.01)
        assertEquals(50, record["portion_percent"].asInt)
        assertEquals("", record["image_url"].asString)
        // Editing keeps the nutrition and raises the portion to 100 %, so the stored calories
        // become 300 × 2 × 1 = 600.
        val edited = state.copy(percent = 100, foodName = "燕麦粥")
        assertTrue(runBlocking { FoodRepository().editDiet(record["id"].asInt, edited) } is NetworkResult.Success)
        assertEquals(600.0, dietToday().single()["calories"].asDouble, 0.01)
    }
}
