package com.thin.app.kindspop

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.camera.FoodCollectionSelection
import com.thin.app.camera.FoodLibraryItem
import com.thin.app.camera.FoodMealType
import com.thin.app.camera.FoodNutrition
import com.thin.app.camera.FoodRecognizeUiState
import com.thin.app.idleUntil
import com.thin.app.testServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class FoodPopupsTest {
    /**
     * 200 g of a food whose 116 kcal are given per 100 g of origin weight, so the editor shows
     * 232.
     */
    private val rice = FoodRecognizeUiState(
        foodName = "Rice",
        nutrition = FoodNutrition(weightG = 200.0, originWeightG = 100.0, calories = 116.0, carbohydrates = 25.9, protein = 2.6, fat = 0.3),
        mealType = FoodMealType.LUNCH,
    )

    /**
     * A unit, labelled piece, is added only when unitGrams is positive; otherwise the item is
     * measured in grams only.
     */
    private fun libraryItem(id: Int, name: String, unitGrams: Double = 0.0) = FoodLibraryItem.fromJson(JsonObject().apply {
        addProperty("id", id)
        addProperty("name", name)
        addProperty("calories", 200.0)
        addProperty("origin_weight_g", 100.0)
        if (unitGrams > 0) {
            addProperty("unit_grams", unitGrams)
            addProperty("unit_label", "piece")
        }
    })

    @Test
    fun resultEditorHandsBackEditedMealAndBaselineCalories() {
        val host = popupHost()
        var result: FoodResultEditResult? = null
        ShowPopUtils.showFoodResultEdit(host, rice) { result = it }
        val edit = host.topPopup()
        assertEquals("232", edit.text(R.id.kcalValue))
        edit.tap(R.id.mealRow)
        host.topPopup().apply { tap(R.id.dinnerOption); tap(R.id.saveButton) }
        assertEquals("Dinner", edit.text(R.id.mealValue))
        edit.tap(R.id.kcalRow)
        host.topPopup().apply {
            findViewById<EditText>(R.id.amountInput).setText("0")
            tap(R.id.saveButton)
            // Zero is refused with an error on the input, and the sheet stays open for another
            // try.
            assertEquals("Please enter a valid amount", findViewById<EditText>(R.id.amountInput).error)
            findViewById<EditText>(R.id.amountInput).setText("300")
            tap(R.id.saveButton)
        }
        assertEquals("300", edit.text(R.id.kcalValue))
        edit.findViewById<EditText>(R.id.nameInput).setText("Brown rice")
        edit.tap(R.id.confirmButton)
        assertEquals(FoodMealType.DINNER, result!!.mealType)
        // 300 kcal for 200 g is handed back per the 100 g origin weight: 300 × 100 / 200 = 150.
        assertEquals(150.0, result!!.calories, 0.001)
        assertEquals("Brown rice", result!!.foodName)
        // At most two decimals, rounded, with trailing zeros and a bare decimal point dropped.
        assertEquals("1.23", formatFoodAmount(1.225))
        assertEquals("2.5", formatFoodAmount(2.50))
        assertEquals("100", formatFoodAmount(100.0))
    }

    @Test
    fun correctionNeedsMembershipThenHandsBackTheServersFood() {
        val token = guestToken()
        val host = popupHost()
        var corrected: FoodRecognizeUiState? = null
        val popup = ShowPopUtils.showFoodCorrection(host, rice) { corrected = it }.opened()
        val input = popup.findViewById<EditText>(R.id.correctionInput)
        popup.tap(R.id.correctionSubmit)
        assertEquals("Please enter the food name", ShadowToast.getTextOfLatestToast())
        input.setText("其实是鸡胸肉 120g")
        // The request is refused for a guest without membership: a toast containing the checked
        // text appears, and there is no callback.
        popup.tap(R.id.correctionSubmit)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.contains("会员") == true })
        assertEquals(null, corrected)
        payMembership(token)
        settle()
        // After payment the same text goes through, the server's parsed food name comes back, and
        // the popup closes.
        popup.tap(R.id.correctionSubmit)
        assertTrue(idleUntil { corrected != null })
        assertEquals("鸡胸肉", corrected!!.foodName)
        assertTrue(popup.closed)
    }

    @Test
    fun librarySheetsHandBackPickedAndDeletedFoods() {
        val token = guestToken()
        val library = testServer().user(token).list("library")
        library += JsonObject().apply { addProperty("id", 9001); addProperty("name", "Oat bowl"); addProperty("calories", 300) }
        library += JsonObject().apply { addProperty("id", 9002); addProperty("name", "Apple"); addProperty("calories", 52) }
        val host = popupHost()
        var picked: FoodLibraryItem? = null
        val grid = ShowPopUtils.showFoodLibrary(host) { picked = it }.opened()
        val cells = grid.findViewById<RecyclerView>(R.id.foodLibraryGrid)
        assertTrue(idleUntil { settle(50); cells.childCount == 2 })
        // A long press on the first cell, Oat bowl, followed by confirm deletes it on the server
        // as well as in the grid.
        cells.getChildAt(0).performLongClick()
        host.topPopup().tap(R.id.confirmButton)
        assertTrue(idleUntil { library.size == 1 && cells.childCount == 1 })
        cells.getChildAt(0).performClick()
        settle()
        assertEquals("Apple", picked!!.food.name)

        var saved = false
        ShowPopUtils.showFoodDetailMore(host, onSaveLibrary = { saved = true }, onDownloadSticker = {})
        host.topPopup().tap(R.id.saveLibraryButton)
        assertTrue(saved)
    }

    @Test
    fun collectionSheetsHandBackSelectionGramsMealAndUnit() {
        val host = popupHost()
        // 150 g of egg with a 50 g unit, which makes three pieces; milk has no unit.
        val egg = FoodCollectionSelection(libraryItem(1, "Egg", unitGrams = 50.0), grams = 150.0)
        val milk = FoodCollectionSelection(libraryItem(2, "Milk"), grams = 250.0)
        val removed = mutableListOf<String>()
        val selected = ShowPopUtils.showFoodCollectionSelected(host, listOf(egg, milk), {}, { removed += it.item.food.name!! }, {}).opened()
        val rows = selected.findViewById<RecyclerView>(R.id.selectedList)
        rows.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        settle()
        // After the first delete, the milk row has moved to position 0, and removing the last row
        // closes the sheet.
        rows.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        assertEquals(listOf("Egg", "Milk"), removed)
        assertTrue(selected.closed)

        var amount: Pair<Double, Boolean>? = null
        val keypad = ShowPopUtils.showFoodCatalogEdit(host, egg, { grams, portion -> amount = grams to portion }, { _, done -> done(true) }).opened()
        // 150 g over the 50 g unit shows as 3 portions, and the gram unit shows 150.
        assertEquals("3", keypad.text(R.id.amountText))
        keypad.tap(R.id.gramUnit)
        assertEquals("150", keypad.text(R.id.amountText))
        for (key in listOf(R.id.clearButton, R.id.key2, R.id.keyDot, R.id.key5)) keypad.tap(key)
        assertEquals("2.5", keypad.text(R.id.amountText))
        // Switching back to portions keeps the typed 2.5 rather than converting it, and confirm
        // hands it back with true.
        keypad.tap(R.id.portionUnit)
        keypad.tap(R.id.confirmButton)
        assertEquals(2.5 to true, amount)

        var meal: FoodMealType? = null
        ShowPopUtils.showFoodCollectionMeal(host, FoodMealType.LUNCH) { meal = it }
        host.topPopup().tap(R.id.snackOption)
        assertEquals(FoodMealType.SNACK, meal)

        var unit: String? = null
        ShowPopUtils.showManualFoodUnit(host, "g") { unit = it }
        host.topPopup().tap(R.id.pieceOption)
        assertEquals("piece", unit)
    }
}
