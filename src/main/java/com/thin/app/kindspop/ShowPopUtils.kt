/*
 * Every popup in the app is opened through this singleton, which builds each XPopup with a fixed
 * set of builder options and shows it right away. Most public entry points only construct a popup
 * view and pass it to one of two shared helpers: showBottom for sheets with a white light
 * navigation bar, or showCustom for centred or anchored popups with an optional fixed width. The
 * takeaway guide, exercise result and text recognition popups set up their own builder chains
 * instead. Results never come back as return values; each popup reports through the callbacks
 * passed in, and a returned BasePopupView lets the caller dismiss it.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareMessage
import com.thin.app.camera.FoodCollectionSelection
import com.thin.app.camera.FoodLibraryItem
import com.thin.app.camera.FoodMealType
import com.thin.app.camera.FoodRecognizeUiState
import com.thin.app.core.media.permission.setPermissionTipDialogShower
import com.thin.app.weight.WeightUnit
import java.util.Calendar

object ShowPopUtils {
    /**
     * Shows the selected collection items as a bottom sheet and hands edit, remove and add actions
     * back to the caller; the sheet stays in place when the keyboard opens.
     */
    internal fun showFoodCollectionSelected(
        context: Context,
        selections: List<FoodCollectionSelection>,
        onEdit: (FoodCollectionSelection) -> Unit,
        onRemove: (FoodCollectionSelection) -> Unit,
        onAdd: () -> Unit
    ): BasePopupView = showBottom(
        context,
        FoodCollectionSelectedPopup(context, selections, onEdit, onRemove, onAdd),
        moveUpToKeyboard = false
    )

    /**
     * onFavoriteChange receives the new favourite state plus a completion callback, so the popup
     * can learn whether the change succeeded before it updates its toggle.
     */
    internal fun showFoodCatalogEdit(
        context: Context,
        selection: FoodCollectionSelection,
        onConfirm: (Double, Boolean) -> Unit,
        onFavoriteChange: (Boolean, (Boolean) -> Unit) -> Unit
    ): BasePopupView = showBottom(
        context,
        FoodCatalogEditPopup(context, selection, onConfirm, onFavoriteChange),
        moveUpToKeyboard = false
    )

    /**
     * The intro guide passes false for touch-outside dismissal, so it closes only through its own
     * button or the back key.
     */
    fun showTakeawayIntro(
        activity: AppCompatActivity,
        onNext: () -> Unit
    ): BasePopupView = showTakeawayGuide(TakeawayIntroPopup(activity, onNext), activity, false)

    /**
     * Unlike the intro step, this guide step can be dismissed by touching outside.
     */
    fun showTakeawayAccessibility(
        activity: AppCompatActivity,
        onSettings: () -> Unit
    ): BasePopupView = showTakeawayGuide(TakeawayAccessibilityPopup(activity, onSettings), activity, true)

    fun showTakeawayPermissions(
        activity: AppCompatActivity,
        onAccessibility: () -> Unit,
        onAutoStart: () -> Unit,
        onBattery: () -> Unit
    ): BasePopupView = showTakeawayGuide(TakeawayPermissionPopup(activity, onAccessibility, onAutoStart, onBattery), activity, true)

    /**
     * Centred full-width dialog; the Boolean passed to onAcknowledge comes from the popup itself.
     */
    fun showTakeawayEnabledWarning(
        activity: AppCompatActivity,
        onAcknowledge: (Boolean) -> Unit
    ): BasePopupView {
        // Passed as both width and max width in showCustom, so the dialog spans the whole screen,
        // e.g. 1080 px on a 1080 px wide display.
        val width = activity.resources.displayMetrics.widthPixels
        return showCustom(activity, TakeawayEnabledWarningPopup(activity, onAcknowledge), popupWidth = width)
    }

    fun showTakeawayAutoStartConfirm(
        activity: AppCompatActivity,
        onReset: () -> Unit,
        onComplete: () -> Unit
    ): BasePopupView {
        val width = activity.resources.displayMetrics.widthPixels
        return showCustom(activity, TakeawayAutoStartConfirmPopup(activity, onReset, onComplete), popupWidth = width)
    }

    /**
     * Shared builder for the takeaway guide steps: a view-mode popup with a white light navigation
     * bar, no dragging and no keyboard handling. The back key always closes it, and
     * dismissOnTouchOutside decides whether a tap on the shadow does too.
     */
    private fun showTakeawayGuide(
        popupView: BasePopupView,
        context: Context,
        dismissOnTouchOutside: Boolean
    ): BasePopupView {
        return XPopup.Builder(context)
            .hasShadowBg(true)
            .dismissOnTouchOutside(dismissOnTouchOutside)
            .dismissOnBackPressed(true)
            .isDestroyOnDismiss(true)
            .isViewMode(true)
            .moveUpToKeyboard(false)
            .autoOpenSoftInput(false)
            .enableDrag(false)
            .hasNavigationBar(true)
            .isLightNavigationBar(true)
            .navigationBarColor(Color.WHITE)
            .asCustom(popupView)
            .show()
    }

    /**
     * Shows a full-width result dialog that neither the back key nor an outside tap can close, so
     * the user has to pick one of its buttons. onRetry defaults to null, and that null is handed
     * straight to the popup.
     */
    fun showExerciseResult(
        context: Context,
        success: Boolean,
        title: String,
        message: String,
        onConfirm: () -> Unit,
        onRetry: (() -> Unit)? = null
    ): BasePopupView {
        // Used for both popupWidth and maxWidth below, which pins the dialog to the full screen
        // width.
        val width = context.resources.displayMetrics.widthPixels
        return XPopup.Builder(context)
            .hasShadowBg(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .isViewMode(true)
            .popupWidth(width)
            .maxWidth(width)
            .asCustom(
                ExerciseResultPopup(
                    context = context,
                    success = success,
                    title = title,
                    message = message,
                    onConfirm = onConfirm,
                    onRetry = onRetry
                )
            )
            .show()
    }

    fun showFoodLibrary(context: Context, onFoodClick: (FoodLibraryItem) -> Unit): BasePopupView =
        showBottom(context, FoodLibraryPopup(context, onFoodClick))

    /**
     * Built in dialog mode rather than view mode, and moves up with the keyboard so the invite
     * code field stays visible while typing.
     */
    fun showCalorieShareInvite(
        context: Context,
        inviteCode: String,
        onBind: (String) -> Unit
    ): BasePopupView = showBottom(
        context,
        CalorieShareInvitePopup(context, inviteCode, onBind),
        viewMode = false,
        moveUpToKeyboard = true
    )

    /**
     * Uses the same intro popup class as showCalorieShareWidget; only the mode and the meaning of
     * the callback differ.
     */
    fun showCalorieShareFeature(
        context: Context,
        onNext: () -> Unit
    ): BasePopupView = showBottom(context, CalorieShareIntroPopup(context, CalorieShareIntroMode.FEATURE, onNext))

    fun showCalorieShareWidget(
        context: Context,
        onAdd: () -> Unit
    ): BasePopupView = showBottom(context, CalorieShareIntroPopup(context, CalorieShareIntroMode.WIDGET, onAdd))

    fun showCalorieShareHistory(
        context: Context,
        messages: List<CalorieShareMessage>
    ): BasePopupView = showBottom(context, CalorieShareHistoryPopup(context, messages))

    /**
     * The text field gets focus and the keyboard opens automatically in every mode except UNBIND,
     * which needs no text input. initialValue defaults to an empty string.
     */
    fun showCalorieShareSetting(
        context: Context,
        mode: CalorieShareSettingPopupMode,
        initialValue: String = "",
        onConfirm: (String) -> Unit
    ): BasePopupView {
        val width = context.resources.displayMetrics.widthPixels
        return showCustom(
            context,
            CalorieShareSettingPopup(context, mode, initialValue, onConfirm),
            popupWidth = width,
            autoOpenSoftInput = mode != CalorieShareSettingPopupMode.UNBIND
        )
    }

    /**
     * Builds its own bottom-style chain, similar to showBottom but with its own navigation bar
     * colour; recordDate may be null and is passed to the popup unchanged.
     */
    fun showFoodTextRecognition(
        context: Context,
        recordDate: String? = null,
        onConfirm: (String, FoodRecognizeUiState) -> Unit
    ): BasePopupView = XPopup.Builder(context)
        .hasShadowBg(true)
        .dismissOnTouchOutside(true)
        .isDestroyOnDismiss(true)
        .isViewMode(true)
        .moveUpToKeyboard(false)
        .autoOpenSoftInput(false)
        .enableDrag(false)
        .hasNavigationBar(true)
        .isLightNavigationBar(true)
        .navigationBarColor(Color.rgb(249, 248, 247))
        .asCustom(FoodTextRecognitionPopup(context, recordDate, onConfirm))
        .show()

    /**
     * General centred or anchored popup that an outside tap always closes. With no atView it is
     * centred on screen; with an atView it attaches to that view, and only then do position and
     * centerHorizontal take effect. A null position leaves XPopup to choose the side.
     */
    fun showCustom(
        context: Context,
        popupView: BasePopupView,
        atView: View? = null,
        hasShadowBg: Boolean = true,
        position: PopupPosition? = null,
        centerHorizontal: Boolean = false,
        popupWidth: Int? = null,
        autoOpenSoftInput: Boolean = false
    ): BasePopupView {
        val builder = XPopup.Builder(context)
            .hasShadowBg(hasShadowBg)
            .dismissOnTouchOutside(true)
            .isDestroyOnDismiss(true)
            .autoOpenSoftInput(autoOpenSoftInput)
        // Width and max width get the same value, so the popup is exactly popupWidth pixels wide;
        // when null, the popup's own layout decides.
        if (popupWidth != null) {
            builder.popupWidth(popupWidth).maxWidth(popupWidth)
        }
        if (atView != null) {
            builder.atView(atView)
                .isCenterHorizontal(centerHorizontal)
            // position is ignored without an anchor, because this check sits inside the atView
            // branch.
            if (position != null) builder.popupPosition(position)
        }
        return builder.asCustom(popupView).show()
    }

    /**
     * Bottom-sheet defaults shared by most entry points: shadow background, outside tap closes it,
     * destroyed on dismiss, white light navigation bar. By default it is in view mode, moves up
     * with the keyboard, and has no dragging and no automatic keyboard.
     */
    fun showBottom(
        context: Context,
        popupView: BasePopupView,
        autoOpenSoftInput: Boolean = false,
        enableDrag: Boolean = false,
        viewMode: Boolean = true,
        moveUpToKeyboard: Boolean = true
    ): BasePopupView = XPopup.Builder(context)
        .hasShadowBg(true)
        .dismissOnTouchOutside(true)
        .isDestroyOnDismiss(true)
        .isViewMode(viewMode)
        .moveUpToKeyboard(moveUpToKeyboard)
        .autoOpenSoftInput(autoOpenSoftInput)
        .enableDrag(enableDrag)
        .hasNavigationBar(true)
        .isLightNavigationBar(true)
        .navigationBarColor(Color.WHITE)
        .asCustom(popupView)
        .show()

    /**
     * Returns Unit, so the caller cannot dismiss this popup directly; the result arrives only
     * through onConfirm.
     */
    fun showFoodResultEdit(
        context: Context,
        state: FoodRecognizeUiState,
        onConfirm: (FoodResultEditResult) -> Unit
    ) {
        showBottom(
            context = context,
            popupView = FoodResultEditPopup(context, state, onConfirm),
            autoOpenSoftInput = false
        )
    }

    /**
     * Opens the keyboard right away, unlike showFoodResultEdit, which works on the same state
     * type.
     */
    fun showFoodCorrection(
        context: Context,
        state: FoodRecognizeUiState,
        onCorrected: (FoodRecognizeUiState) -> Unit
    ): BasePopupView = showBottom(
        context = context,
        popupView = FoodCorrectionPopup(context, state, onCorrected),
        autoOpenSoftInput = true
    )

    /**
     * Uses FoodResultTimePopup without a minimum date, so its own default lower bound applies.
     */
    fun showFoodResultTime(
        context: Context,
        current: Calendar,
        onConfirm: (Calendar) -> Unit
    ) {
        showBottom(
            context = context,
            popupView = FoodResultTimePopup(context, current, onConfirm)
        )
    }

    /**
     * Reuses the food time picker with a lower bound, and shows it in dialog mode rather than view
     * mode.
     */
    internal fun showSportRecordTime(
        context: Context,
        current: Calendar,
        onConfirm: (Calendar) -> Unit
    ): BasePopupView {
        // Calendar.set(year, month, day) changes only the date fields, and month 0 is January, so
        // minDate is 1 January 1900 at the current time of day.
        val minDate = Calendar.getInstance()
        minDate.set(1900, 0, 1)
        return showBottom(
            context = context,
            popupView = FoodResultTimePopup(context, current, onConfirm, minDate),
            viewMode = false
        )
    }

    fun showWeightTime(
        context: Context,
        current: Calendar,
        onConfirm: (Calendar) -> Unit
    ): BasePopupView = showBottom(
        context = context,
        popupView = WeightTimePopup(context, current, onConfirm = onConfirm)
    )

    /**
     * Gives the time picker an allowed range measured in days from today instead of absolute
     * dates. The range always includes current's year, even if that year falls outside 1900 to
     * 2100.
     */
    internal fun showFastingTime(
        context: Context,
        current: Calendar,
        onConfirm: (Calendar) -> Unit
    ): BasePopupView {
        val now = Calendar.getInstance()

        // Number of days from now to the given date, rounded to the nearest day
        fun offset(year: Int, month: Int, day: Int): Int {
            // The clone keeps now's time of day, so the difference is close to a whole number of
            // days. Rounding absorbs the one-hour shift on daylight saving days: 23 hours gives
            // 0.958, which rounds to 1.
            val target = now.clone() as Calendar
            target.set(year, month, day)
            return Math.rint((target.timeInMillis - now.timeInMillis) / 8.64E7).toInt()
        }

        // For example, if current is in 2150, maxYear becomes 2150 and the end of the range moves
        // to 31 December 2150, so the initial value can still be selected.
        val minYear = minOf(1900, current.get(Calendar.YEAR))
        val maxYear = maxOf(2100, current.get(Calendar.YEAR))
        // Both ends are offsets from today: the start is negative, the number of days back to 1
        // January of minYear, and the end is positive, up to 31 December of maxYear, since month
        // 11 is December.
        val range = IntRange(offset(minYear, 0, 1), offset(maxYear, 11, 31))
        return showBottom(
            context = context,
            popupView = WeightTimePopup(context, current, range, onConfirm)
        )
    }

    fun showFoodResultMeal(
        context: Context,
        currentMeal: FoodMealType,
        onSave: (FoodMealType) -> Unit
    ) {
        showBottom(
            context = context,
            popupView = FoodResultMealPopup(context, currentMeal, onSave)
        )
    }

    fun showFoodCollectionMeal(
        context: Context,
        currentMeal: FoodMealType,
        onSelect: (FoodMealType) -> Unit
    ) {
        showBottom(
            context = context,
            popupView = FoodCollectionMealPopup(context, currentMeal, onSelect)
        )
    }

    fun showManualFoodUnit(
        context: Context,
        selectedUnit: String,
        onSelect: (String) -> Unit
    ) {
        showBottom(
            context = context,
            popupView = ManualFoodUnitPopup(context, selectedUnit, onSelect)
        )
    }

    fun showFoodDetailMore(
        context: Context,
        onSaveLibrary: () -> Unit,
        onDownloadSticker: () -> Unit,
        showSaveLibrary: Boolean = true
    ) {
        showBottom(
            context = context,
            popupView = FoodDetailMorePopup(context, onSaveLibrary, onDownloadSticker, showSaveLibrary)
        )
    }

    /**
     * baseKcal is passed with the percentage, presumably so the popup can show the calories for
     * each choice; onSave receives the chosen percentage.
     */
    fun showFoodResultPortion(
        context: Context,
        currentPercent: Int,
        baseKcal: Double,
        onSave: (Int) -> Unit
    ) {
        showBottom(
            context = context,
            popupView = FoodResultPortionPopup(context, currentPercent, baseKcal, onSave)
        )
    }

    /**
     * Wraps WaterInputPopup, whose callback has two arguments, and forwards only the first value
     * to onConfirm. Keyboard opens at once; unit defaults to the string resource, and a null
     * initialValue is handed to the popup unchanged.
     */
    fun showWaterInput(
        context: Context,
        title: String,
        hint: String,
        minValue: Int,
        maxValue: Int,
        invalidMessage: String,
        unit: String = context.getString(R.string.home_water_unit),
        initialValue: Int? = null,
        onConfirm: (Int) -> Unit
    ): BasePopupView = showBottom(
        context = context,
        popupView = WaterInputPopup(
            context = context,
            title = title,
            hint = hint,
            minValue = minValue,
            maxValue = maxValue,
            invalidMessage = invalidMessage,
            unit = unit,
            initialValue = initialValue,
            onConfirm = { value, _ -> onConfirm(value) }
        ),
        autoOpenSoftInput = true
    )

    /**
     * onConfirm receives a Long produced by the plan popup.
     */
    fun showRecipePlan(
        context: Context,
        recipeTitle: String,
        durationDays: Int,
        onConfirm: (Long) -> Unit
    ): BasePopupView = showBottom(
        context = context,
        popupView = RecipePlanPopup(context, recipeTitle, durationDays, onConfirm)
    )

    fun showRecipeSwitchConfirm(
        context: Context,
        onConfirm: () -> Unit
    ): BasePopupView {
        val width = context.resources.displayMetrics.widthPixels
        return showCustom(
            context,
            RecipeSwitchConfirmPopup(context, onConfirm),
            popupWidth = width
        )
    }

    /**
     * onSearch is called with a query, an Int and a page callback, so the popup loads swap
     * candidates in pages through the caller. onRemove defaults to a no-op, and canRemove is
     * passed straight to the popup.
     */
    fun showRecipeFoodSwap(
        context: Context,
        foodName: String,
        foodDetail: String,
        onSearch: (String, Int, (RecipeSwapPage) -> Unit) -> Unit,
        onConfirm: (RecipeSwapCandidate, String) -> Unit,
        onReset: () -> Unit,
        canRemove: Boolean = false,
        onRemove: () -> Unit = {}
    ): BasePopupView = showBottom(
        context = context,
        popupView = RecipeFoodSwapPopup(context, foodName, foodDetail, onSearch, onConfirm, onReset, canRemove, onRemove),
    )

    fun showRecipeFoodRemoveConfirm(
        context: Context,
        foodName: String,
        onConfirm: () -> Unit
    ): BasePopupView {
        val width = context.resources.displayMetrics.widthPixels
        return showCustom(
            context,
            RecipeFoodRemoveConfirmPopup(context, foodName, onConfirm),
            popupWidth = width
        )
    }

    /**
     * initialUnit defaults to kilograms and onUnitChanged to a no-op; onDelete is nullable and is
     * passed to the popup as it stands.
     */
    fun showWeightEdit(
        context: Context,
        initialWeight: Float,
        initialTime: Calendar,
        canDelete: Boolean,
        initialUnit: WeightUnit = WeightUnit.KILOGRAM,
        onUnitChanged: (WeightUnit) -> Unit = {},
        onConfirm: (Float, Calendar, Boolean) -> Unit,
        onDelete: (() -> Unit)? = null
    ): BasePopupView = showBottom(
        context = context,
        popupView = WeightEditPopup(
            context,
            initialWeight,
            initialTime,
            canDelete,
            initialUnit,
            onUnitChanged,
            onConfirm,
            onDelete
        )
    )

    /**
     * Reuses the weight editor for sport with kilograms fixed, the current time and deletion off.
     * A null weight opens at 50.0, and the confirm callback drops the time and flag and keeps only
     * the weight. Shown in dialog mode, not view mode.
     */
    internal fun showSportWeightEdit(
        context: Context,
        initialWeight: Float?,
        onConfirm: (Float) -> Unit
    ): BasePopupView = showBottom(
        context = context,
        popupView = WeightEditPopup(
            context,
            initialWeight ?: 50.0f,
            Calendar.getInstance(),
            false,
            WeightUnit.KILOGRAM,
            {},
            { weight, _, _ -> onConfirm(weight) },
            null,
            true
        ),
        viewMode = false
    )

    /**
     * Dropdown anchored below atView and centred on it, 76 dp wide: with a density of 2.75 that
     * gives 209 px.
     */
    fun showWeightUnitMenu(
        context: Context,
        atView: View,
        selectedUnit: WeightUnit,
        onSelected: (WeightUnit) -> Unit
    ): BasePopupView = showCustom(
        context = context,
        popupView = WeightUnitMenuPopup(context, selectedUnit, onSelected),
        atView = atView,
        position = PopupPosition.Bottom,
        centerHorizontal = true,
        popupWidth = (76 * context.resources.displayMetrics.density).toInt()
    )

    /**
     * Full-width centred dialog with the keyboard opened automatically for typing a percentage.
     */
    fun showFoodPercentEdit(
        context: Context,
        currentPercent: Int,
        onConfirm: (Int) -> Unit
    ) {
        val width = context.resources.displayMetrics.widthPixels
        showCustom(
            context,
            FoodPercentPopup(context, currentPercent, onConfirm),
            popupWidth = width,
            autoOpenSoftInput = true
        )
    }

    /**
     * Unlike showFoodResultMeal, this is a centred full-width dialog instead of a bottom sheet.
     */
    fun showFoodMealSelect(
        context: Context,
        currentMeal: FoodMealType,
        onSelect: (FoodMealType) -> Unit
    ) {
        val width = context.resources.displayMetrics.widthPixels
        showCustom(context, FoodMealPopup(context, currentMeal, onSelect), popupWidth = width)
    }

    fun showFoodNoteEdit(
        context: Context,
        currentNote: String,
        onConfirm: (String) -> Unit
    ) {
        val width = context.resources.displayMetrics.widthPixels
        showCustom(context, FoodNotePopup(context, currentNote, onConfirm), popupWidth = width, autoOpenSoftInput = true)
    }

    fun showNicknameEdit(
        context: Context,
        currentNickname: String,
        onConfirm: (String) -> Unit
    ): BasePopupView {
        val width = context.resources.displayMetrics.widthPixels
        return showCustom(
            context,
            NicknameEditPopup(context, currentNickname, onConfirm),
            popupWidth = width,
            autoOpenSoftInput = true
        )
    }

    /**
     * Opens above atView, centred on it, at full screen width; the width comes from the anchor's
     * resources, not from context. onAction defaults to a no-op.
     */
    fun showHomeCameraMenu(
        context: Context,
        atView: View,
        onAction: (HomeCameraMenuAction) -> Unit = {}
    ) {
        val width = atView.resources.displayMetrics.widthPixels
        showCustom(
            context,
            HomeCameraMenuPopup(context, onAction),
            atView = atView,
            position = PopupPosition.Top,
            centerHorizontal = true,
            popupWidth = width
        )
    }

    fun showSelectOrTakeMedia(
        context: Context,
        takeText: String,
        onSelect: () -> Unit,
        onTake: () -> Unit,
        onCancel: () -> Unit
    ): BasePopupView = showBottom(
        context,
        SelectOrTakeMediaPopup(context, takeText, onSelect, onTake, onCancel),
    )

    /**
     * Generic confirm dialog. content defaults to an empty string, and both button texts default
     * to string resources. cancelText is nullable, so a caller may pass null, and both callbacks
     * may be null as well.
     */
    fun showCommonConfirm(
        context: Context,
        title: String,
        content: String = "",
        confirmText: String = context.getString(R.string.common_confirm_ok),
        cancelText: String? = context.getString(R.string.common_confirm_cancel),
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ): BasePopupView {
        val width = context.resources.displayMetrics.widthPixels
        return showCustom(
            context,
            CommonConfirmPopup(
                context = context,
                title = title,
                content = content,
                confirmText = confirmText,
                cancelText = cancelText,
                onConfirm = onConfirm,
                onCancel = onCancel
            ),
            popupWidth = width
        )
    }

    /**
     * Builds the agreement text by filling the content resource's two placeholders with the user
     * agreement and privacy agreement labels. The cancel button keeps showCommonConfirm's default
     * text.
     */
    fun showLoginAgreement(
        context: Context,
        onAgree: () -> Unit,
        onCancel: (() -> Unit)? = null
    ): BasePopupView = showCommonConfirm(
        context = context,
        title = context.getString(R.string.login_agreement_popup_title),
        content = context.getString(
            R.string.login_agreement_popup_content,
            context.getString(R.string.login_user_agreement),
            context.getString(R.string.login_privacy_agreement)
        ),
        confirmText = context.getString(R.string.login_agreement_popup_confirm),
        onConfirm = onAgree,
        onCancel = onCancel
    )

    /**
     * The width is a fixed 320 dp, not the screen width: at a density of 3 that is 960 px.
     */
    fun showLoginCaptcha(
        context: Context,
        url: String,
        onResult: (String) -> Unit
    ): BasePopupView {
        val width = (context.resources.displayMetrics.density * 320).toInt()
        return showCustom(
            context = context,
            popupView = LoginCaptchaPopup(context, url, onResult),
            popupWidth = width
        )
    }

    /**
     * Makes the permission module's tip dialogs use showCommonConfirm. It has to run before that
     * module shows a tip; the shower's settings text becomes the confirm button, and its ok and
     * cancel actions become the two callbacks.
     */
    fun registerPermissionTipDialog() {
        setPermissionTipDialogShower { context, title, content, cancelText, setText, cancel, ok ->
            showCommonConfirm(
                context = context,
                title = title,
                content = content,
                confirmText = setText,
                cancelText = cancelText,
                onConfirm = ok,
                onCancel = cancel
            )
        }
    }
}
