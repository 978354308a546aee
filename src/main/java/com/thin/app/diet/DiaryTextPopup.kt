/*
 * A bottom popup that edits a diary text entry. It fills the input with the initial text and lets
 * the user switch between the system and handwritten typefaces and pick a text color. A new
 * DiaryText goes to onConfirm only when the confirm button is pressed. The listeners change
 * handwritten and color, and updateStyle applies them again after every change.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import androidx.core.content.res.ResourcesCompat
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.databinding.PopupDiaryTextBinding
import com.thin.app.kindspop.FoodResultBottomPopup

class DiaryTextPopup(
    context: Context,
    private val initial: DiaryText,
    private val onConfirm: (DiaryText) -> Unit
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_diary_text

    private lateinit var binding: PopupDiaryTextBinding
    /**
     * These are working copies, so the caller sees nothing unless confirm is pressed.
     */
    private var handwritten = initial.handwritten
    private var color = initial.color

    override fun onCreate() {
        super.onCreate()
        binding = PopupDiaryTextBinding.bind(popupImplView)
        binding.textInput.setText(initial.text)
        binding.textInput.setSelection(initial.text.length)

        binding.textCancel.setOnClickListener { dismiss() }
        binding.textClear.setOnClickListener { binding.textInput.text.clear() }
        binding.textConfirm.setOnClickListener {
            // The text is trimmed, so input made only of whitespace confirms as an empty string.
            onConfirm(DiaryText(binding.textInput.text.toString().trim(), handwritten, color))
            dismiss()
        }
        binding.textSystem.setOnClickListener { handwritten = false; updateStyle() }
        binding.textHandwritten.setOnClickListener { handwritten = true; updateStyle() }
        binding.textColor.setOnClickListener {
            // The starting color is kept so the dismiss listener can restore it if the picker
            // closes without confirmation.
            val pre = color
            var confirmed = false
            val hsv = FloatArray(3).also { Color.colorToHSV(pre, it) }
            // HSV value below 0.25 counts as too dark. Pure black has value 0, so a palette pick
            // would stay black unless the brightness is raised.
            var needAdjustBrightness =  hsv[2] < 0.25f
            val builder = ColorPickerDialog.Builder(context)
                .setTitle(R.string.diary_text_color)
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)
                .setPositiveButton(R.string.common_confirm_ok, ColorEnvelopeListener { envelope, _ ->
                    confirmed = true
                    // Alpha is forced to fully opaque because the alpha slider is not attached.
                    color = envelope.color or 0xFF000000.toInt()
                    updateStyle()
                })
                .setNegativeButton(R.string.common_confirm_cancel) { dialog, _ -> dialog.dismiss() }
            val colorPickerView = builder.colorPickerView
            var previousPureColor = pre
            // 初始颜色过暗时，首次从调色板选色会先把亮度调到最大
            colorPickerView.setColorListener(ColorEnvelopeListener { envelope, fromUser ->
                val pureColor = colorPickerView.pureColor
                // Updates not made by the user only record the baseline pure color and leave the
                // live color untouched.
                if (!fromUser) {
                    previousPureColor = pureColor
                    return@ColorEnvelopeListener
                }
                if (needAdjustBrightness) {
                    needAdjustBrightness = false
                    // Only a real hue change triggers the boost. The slider moves to full
                    // brightness and the listener fires again as user input, which skips this
                    // branch because the flag is already cleared.
                    if (pureColor != previousPureColor) {
                        colorPickerView.brightnessSlider?.setSelectorPosition(1.0f)
                        colorPickerView.fireColorListener(pureColor, true)
                        previousPureColor = pureColor
                        return@ColorEnvelopeListener
                    }
                }
                previousPureColor = pureColor
                // Each user pick previews the color at once. The dismiss listener reverts it
                // unless the positive button ran.
                color = envelope.color or 0xFF000000.toInt()
                updateStyle()
            })
            colorPickerView.setInitialColor(pre)
            builder.show()
                .setOnDismissListener { if (!confirmed) { color = pre; updateStyle() } }
        }
        updateStyle()
    }

    private fun updateStyle() {
        binding.textInput.typeface = if (handwritten) {
            ResourcesCompat.getFont(context, R.font.xiaolai_sc_regular)
        } else {
            Typeface.DEFAULT
        }
        binding.textInput.setTextColor(color)
        // The selected toggle gets white text on green, the other gets black text on beige, and
        // each call builds a new rounded background.
        listOf(binding.textSystem to !handwritten, binding.textHandwritten to handwritten).forEach { (view, selected) ->
            view.isSelected = selected
            view.setTextColor(if (selected) Color.WHITE else Color.BLACK)
            val bg = GradientDrawable().apply {
                cornerRadius = 7.dp.toFloat()
                setColor(if (selected) Color.rgb(130, 149, 90) else Color.rgb(245, 243, 233))
            }
            view.background = bg
        }
    }
}
