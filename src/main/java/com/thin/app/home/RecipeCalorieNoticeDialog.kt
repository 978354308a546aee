/*
 * Shows a centered, dimmed calorie notice dialog in three variants: a tip, a surplus-or-deficit
 * risk warning and a fluctuation note. Each public entry picks string and drawable resources and
 * hands them to the private show. show inflates the layout, hides empty slots, styles the
 * description and sizes the window. Nothing is kept between calls, and every call builds a fresh
 * Dialog.
 */
package com.thin.app.home

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.thin.app.R
import com.thin.app.databinding.DialogRecipeCalorieNoticeBinding

object RecipeCalorieNoticeDialog {
    /**
     * isDeficit swaps only the bullet text, while the icon, title and button label stay the same
     * and no description is shown.
     */
    fun showTip(context: Context, isDeficit: Boolean = false) {
        show(
            context = context,
            iconRes = R.drawable.ic_calorie_dialog_tip,
            title = context.getString(R.string.calorie_notice_tip_title),
            bullets = context.getString(
                if (isDeficit) R.string.calorie_notice_deficit_tip_bullets
                else R.string.calorie_notice_tip_bullets
            ),
            action = context.getString(R.string.calorie_notice_known)
        )
    }

    /**
     * isDeficit picks the deficit or surplus strings for title, description and bullets together,
     * so all three always describe the same case.
     */
    fun showRisk(context: Context, isDeficit: Boolean) {
        show(
            context = context,
            iconRes = R.drawable.ic_calorie_warning,
            title = context.getString(
                if (isDeficit) R.string.calorie_notice_deficit_title
                else R.string.calorie_notice_surplus_title
            ),
            description = context.getString(
                if (isDeficit) R.string.calorie_notice_deficit_description
                else R.string.calorie_notice_surplus_description
            ),
            bullets = context.getString(
                if (isDeficit) R.string.calorie_notice_deficit_bullets
                else R.string.calorie_notice_surplus_bullets
            ),
            action = context.getString(R.string.calorie_notice_return)
        )
    }

    /**
     * Uses the illustration instead of the top icon, plus a highlighted description with no
     * bullets.
     */
    fun showFluctuation(context: Context) {
        show(
            context = context,
            illustrationRes = R.drawable.img_calorie_balance,
            title = context.getString(R.string.calorie_notice_fluctuation_title),
            description = context.getString(R.string.calorie_notice_fluctuation_description),
            highlightDescription = true,
            action = context.getString(R.string.calorie_notice_known)
        )
    }

    /**
     * It creates and shows a Dialog, so it needs the main thread and a Context that can host a
     * window.
     */
    private fun show(
        context: Context,
        iconRes: Int? = null,
        illustrationRes: Int? = null,
        title: String,
        description: String? = null,
        highlightDescription: Boolean = false,
        bullets: String? = null,
        action: String
    ) {
        val dialog = Dialog(context, R.style.Theme_JinRiQingKa_CalorieNoticeDialog)
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogRecipeCalorieNoticeBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)

        // Each image shows only when its resource is given, and the public variants pass at most
        // one of them.
        binding.topIcon.visibility = if (iconRes != null) View.VISIBLE else View.GONE
        iconRes?.let(binding.topIcon::setImageResource)
        binding.illustration.visibility = if (illustrationRes != null) View.VISIBLE else View.GONE
        illustrationRes?.let(binding.illustration::setImageResource)
        binding.titleText.text = title
        // Null or blank text hides the view, but the text is still assigned.
        binding.descriptionText.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.descriptionText.text = description
        if (highlightDescription) {
            binding.descriptionText.setBackgroundResource(R.drawable.bg_calorie_notice_description)
            // The dp values are turned into pixels by screen density, so on a density of 3.0 the
            // 14 and 10 become 42 and 30 px.
            val horizontal = (14 * context.resources.displayMetrics.density).toInt()
            val vertical = (10 * context.resources.displayMetrics.density).toInt()
            binding.descriptionText.setPadding(horizontal, vertical, horizontal, vertical)
        } else {
            // Clears any background and padding the layout may set, so a plain description sits
            // flush with the other text.
            binding.descriptionText.background = null
            binding.descriptionText.setPadding(0, 0, 0, 0)
        }
        binding.bulletText.visibility = if (bullets.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.bulletText.text = bullets
        binding.actionButton.text = action

        // Both buttons only dismiss, and callers get no callback when the dialog closes.
        binding.closeButton.setOnClickListener { dialog.dismiss() }
        binding.actionButton.setOnClickListener { dialog.dismiss() }

        dialog.window?.apply {
            setWindowAnimations(R.style.JinRiQingKaNoWindowAnimation)
            // A transparent window background lets only the layout's own background show.
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply {
                // The dialog takes 80% of the screen width, so a 1080-pixel-wide screen gives 864
                // px, and its height follows the content.
                width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // This 0.72 dim takes effect because FLAG_DIM_BEHIND is added above.
                dimAmount = 0.72f
                gravity = Gravity.CENTER
                y = 0
                windowAnimations = R.style.JinRiQingKaNoWindowAnimation
            }
        }
        dialog.show()
    }
}
