/*
 * Shows one day's activity calorie burn as a bottom-sheet dialog, with a total split into exercise
 * and step parts. create packs the date, the owner id and an optional cached summary into the
 * arguments. onCreateDialog builds the views and shows the cached summary only when its date
 * matches and the stored owner equals the signed-in user. It then calls load, which fetches fresh
 * numbers and renders them, shows a retry prompt when the repository returns null, or blanks the
 * numbers if the user changed during the fetch. Tapping the exercise card opens the records
 * screen, while tapping the steps card dismisses the sheet and posts a fragment result.
 */
package com.thin.app.sport

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class SportActivityBurnSheet : DialogFragment() {
    private val ui by lazy { SportUi(requireContext()) }
    private val repository by lazy { SportRepository() }
    /**
     * This throws if the arguments have no date; create always puts one.
     */
    private val date by lazy { requireNotNull(requireArguments().getString("date")) }
    /**
     * These views are assigned in onCreateDialog, so render and load must not run before it.
     */
    private lateinit var total: TextView
    private lateinit var exercise: TextView
    private lateinit var steps: TextView
    private lateinit var statusLine: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        with(ui) {
            val content = ui.column().apply {
                setPadding(ui.dp(25), ui.dp(16), ui.dp(25), ui.dp(22))
                background = ui.shape(0xFFF8F7F6.toInt(), 20).apply {
                    val radius = ui.dp(20).toFloat()
                    // cornerRadii takes x/y pairs per corner, clockwise from top-left, so only the
                    // two top corners are rounded for a sheet pinned to the bottom.
                    cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
                }
            }
            val header = ui.row()
            // This empty spacer is the same size as the close button, so the weighted title stays
            // centred.
            header.addView(View(header.context), LinearLayout.LayoutParams(ui.dp(36), ui.dp(36)))
            header.addWeight(ui.label("活动消耗", 19, bold = true).apply {
                gravity = Gravity.CENTER
            })
            header.addView(ui.label("×", 23).apply {
                gravity = Gravity.CENTER
                contentDescription = "关闭活动消耗"
                background = ui.shape(0xFFF1EEE9.toInt(), 20)
                ui.action(this, 20) { dismiss() }
            }, LinearLayout.LayoutParams(ui.dp(36), ui.dp(36)))
            content.addRow(header)
            statusLine = ui.label("包含运动训练和日常步行产生的热量", 12, ui.muted).apply { gravity = Gravity.CENTER }
            content.addRow(statusLine, 5)
            content.addRow(ui.row().apply {
                ui.pad(this, 20, 7)
                background = ui.shape(0xFFE5ECD8.toInt(), 30)
                addWeight(ui.label("总消耗：", 15, bold = true))
                total = ui.label("—", 32, bold = true)
                addView(kcalRow(total))
            }, 15, 57)
            val cards = ui.row()
            val training = energyCard("运动训练消耗", R.drawable.ic_sport_activity_training) {
                startActivity(SportActivity.recordsIntent(requireContext(), date))
                dismiss()
            }
            exercise = training.second
            cards.addWeight(training.first)
            val stepCard = energyCard("步数消耗", R.drawable.ic_sport_activity_steps) {
                // The manager is read before dismiss, and the date is then sent under RESULT_DATE
                // with the key RESULT_OPEN_STEPS.
                val manager = parentFragmentManager
                dismiss()
                manager.setFragmentResult(RESULT_OPEN_STEPS, bundleOf(RESULT_DATE to date))
            }
            steps = stepCard.second
            cards.addWeight(stepCard.first, 10)
            content.addRow(cards, 17)
            dialog.setContentView(content)
        }
        val owner = SessionManager.get().currentSession()?.userId
        val initialSummary = requireArguments().getString("summary")
            ?.let { Gson().fromJson(it, SportDaySummary::class.java) }
            ?.takeIf { it.date == date }
        // Cached numbers are rendered only when a user is signed in and equals the owner passed to
        // create. Otherwise the fields keep their dash placeholders until load completes.
        if (owner != null && requireArguments().getString("owner") == owner) render(initialSummary)
        load()
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun load() {
        statusLine.text = "包含运动训练和日常步行产生的热量"
        // This undoes a retry state left by an earlier failed load; the next failure re-enables
        // the click, because setOnClickListener makes the view clickable.
        statusLine.isClickable = false
        // The user is captured before the request and compared after it, so a sign-out or account
        // switch during the fetch blanks the numbers instead of showing another user's data.
        val owner = SessionManager.get().currentSession()?.userId
        lifecycleScope.launch {
            val loaded = repository.activityBurn(requireContext().applicationContext, date)
            if (owner != SessionManager.get().currentSession()?.userId) {
                render(null)
            } else if (loaded == null) {
                statusLine.text = "暂时无法更新，点击重试"
                statusLine.setOnClickListener { load() }
            } else {
                render(loaded)
            }
        }
    }

    private fun render(summary: SportDaySummary?) {
        total.text = value(summary?.activityKcal)
        exercise.text = value(summary?.exerciseKcal)
        steps.text = value(summary?.stepsKcal)
    }

    /**
     * For example, 123.6 becomes "124", while null, NaN or infinity all become the dash
     * placeholder.
     */
    private fun value(kcal: Double?): String =
        kcal?.takeIf { it.isFinite() }?.roundToInt()?.toString() ?: "—"

    private fun energyCard(
        title: String,
        eventRes: Int,
        onClick: () -> Unit,
    ): Pair<LinearLayout, TextView> {
        val value = ui.label("—", 21, bold = true)
        val card = with(ui) {
            ui.column().apply {
                ui.pad(this, 13, 14)
                minimumHeight = ui.dp(94)
                background = ui.shape(ui.white, 25)
                addRow(ui.row().apply {
                    addView(ui.icon(eventRes), LinearLayout.LayoutParams(ui.dp(19), ui.dp(19)))
                    addWeight(ui.label(title, 12, bold = true), 6)
                    addView(ui.icon(R.drawable.ic_sport_into), LinearLayout.LayoutParams(ui.dp(5), ui.dp(9)))
                })
                addRow(kcalRow(value), 12)
                // The whole card is the tap target, not just its title row.
                ui.action(this, 25, onClick)
            }
        }
        return card to value
    }

    private fun kcalRow(value: TextView): LinearLayout = ui.row().apply {
        gravity = Gravity.BOTTOM
        // Font padding is removed from both labels so that, with bottom gravity, the large number
        // and the small unit line up along their bottoms.
        value.includeFontPadding = false
        addView(value)
        addView(ui.label("kcal", 11, ui.muted).apply {
            includeFontPadding = false
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = ui.dp(5)
        })
    }

    companion object {
        const val TAG = "sport_activity_burn"
        const val RESULT_OPEN_STEPS = "sport_activity_burn_open_steps"
        const val RESULT_DATE = "date"

        internal fun create(
            date: String,
            owner: String?,
            summary: SportDaySummary?,
        ) = SportActivityBurnSheet().apply {
            // The summary is stored as Gson JSON and left out when null; onCreateDialog then reads
            // no summary and renders nothing until load finishes.
            arguments = Bundle().apply {
                putString("date", date)
                putString("owner", owner)
                summary?.let { putString("summary", Gson().toJson(it)) }
            }
        }
    }
}
