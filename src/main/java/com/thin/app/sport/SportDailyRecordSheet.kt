/*
 * Shows a bottom sheet for logging one daily sport session, either for a preset activity passed in
 * the arguments or for a custom activity with a typed name and optional calories. onCreateDialog
 * restores saved state, builds the views, and then fetches the user's weight and the activity
 * catalog in the background. Every input change goes through refreshFields and then
 * refreshEstimateAndSave, which recompute the calorie estimate, the hint and the save button
 * state. save() freezes the inputs by storing the built record in pending, then sends it. A retry
 * resends that same record with the same client request id.
 */
package com.thin.app.sport

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.thin.app.R
import com.thin.app.core.network.NetworkResult
import com.thin.app.kindspop.ShowPopUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * 统一的运动记录页：预置运动和自定义运动共用 UI、字段顺序和保存流程。
 */
internal class SportDailyRecordSheet : DialogFragment() {
    /**
     * Read lazily from the "dailyType" argument. Null means custom mode, and many branches below
     * depend on that.
     */
    private val type by lazy {
        arguments?.getString("dailyType")?.let { Gson().fromJson(it, SportDailyType::class.java) }
    }
    /**
     * Comes from the arguments or, in custom mode, from repository.catalog(). Used for matching by
     * name and for choosing estimate references.
     */
    private var catalog: List<SportDailyType> = emptyList()
    private val ui by lazy { SportUi(requireContext()) }
    private val repository by lazy { SportRepository() }
    /**
     * Start time of the session. It is changed in place by the picker and saved as "startedAt".
     */
    private val date = Calendar.getInstance()
    /**
     * Always kept within 1..600 by changeMinutes and chooseMinutes. Defaults to 30.
     */
    private var minutes = 30
    /**
     * Null until the user enters a weight or the fetched profile weight passes the 20–300 check.
     */
    private var weight: Double? = null
    /**
     * Catalog id the user picked as the estimate reference. Null means match automatically by
     * name.
     */
    private var referenceActivityId: String? = null
    /**
     * Sent as clientRequestId. It survives retries and recreation, and is only replaced after a
     * 400 or 422 failure.
     */
    private var requestId = UUID.randomUUID().toString()
    /**
     * Record built on the first save attempt. While it is non-null, editing is blocked and save
     * resends it unchanged.
     */
    private var pending: SportRecordWrite? = null
    /**
     * True while repository.add is in flight. It blocks closing, edits and a second save.
     */
    private var saving = false

    private lateinit var heroTitle: TextView
    /**
     * Last cover URL drawn, so the cover view is rebuilt only when the matched activity's
     * thumbnail changes.
     */
    private var heroImageUrl: String? = null
    private lateinit var heroImage: FrameLayout
    private lateinit var minutesText: TextView
    private lateinit var dateText: TextView
    private lateinit var timeText: TextView
    /**
     * The nullable views are set only in some modes; nameField and kcalField exist only when type
     * is null. The safe calls below skip them for presets.
     */
    private var weightText: TextView? = null
    private lateinit var durationPresets: LinearLayout
    private var estimateText: TextView? = null
    private var estimateTitle: TextView? = null
    private var estimateHint: TextView? = null
    private var nameField: EditText? = null
    private var kcalField: EditText? = null
    private lateinit var saveButton: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create() omits the key when the list is empty, so a missing key simply yields an empty
        // catalog.
        catalog = arguments?.getString("dailyCatalog")?.let {
            Gson().fromJson(it, Array<SportDailyType>::class.java).toList()
        }.orEmpty()
        savedInstanceState?.let {
            minutes = it.getInt("minutes", 30)
            date.timeInMillis = it.getLong("startedAt", date.timeInMillis)
            // onSaveInstanceState writes "weight" only when a weight exists, so an absent key
            // restores null rather than 0.
            weight = if (it.containsKey("weight")) it.getDouble("weight") else null
            referenceActivityId = it.getString("referenceActivityId")
            requestId = it.getString("requestId") ?: requestId
            // The typed name and calories are not restored here; customFields reads them from the
            // same bundle.
            pending = SportRecordWrite.decode(it.getString("pending"))
        }
        isCancelable = true
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = ui.column().apply {
            // Only the top corners are rounded so the sheet sits flush with the bottom edge
            background = ui.shape(0xFFF8F7F6.toInt(), 22).apply {
                val radius = ui.dp(22).toFloat()
                setCornerRadii(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f))
            }
        }
        // The trailing 42dp empty view mirrors the close button's width so the title stays
        // centered.
        ui.addRow(root, ui.row().also { header ->
            ui.pad(header, 18, 0)
            val close = ui.label("×", 24).also {
                it.gravity = Gravity.CENTER
                it.contentDescription = "关闭"
                it.background = ui.shape(0xFFF1EEE9.toInt(), 20)
            }
            // Closing is ignored while a save is in flight, so the request result is not lost.
            ui.action(close, 20) { if (!saving) dismiss() }
            header.addView(close, LinearLayout.LayoutParams(ui.dp(42), ui.dp(42)))
            ui.addWeight(header, ui.label("运动记录", 16, bold = true).also {
                it.gravity = Gravity.CENTER
            })
            header.addView(View(header.context), LinearLayout.LayoutParams(ui.dp(42), ui.dp(42)))
        }, 10, 54)
        // Height 0 with weight 1 lets the scroll area take the remaining space, keeping the save
        // bar pinned at the bottom.
        root.addView(
            ScrollView(root.context).apply {
                isFillViewport = true
                addView(contentView(savedInstanceState), FrameLayout.LayoutParams(-1, -2))
            },
            LinearLayout.LayoutParams(-1, 0, 1f)
        )

        val bottom = ui.column().apply { setPadding(ui.dp(33), ui.dp(8), ui.dp(33), ui.dp(13)) }
        saveButton = ui.button("保存运动记录") { save() }
        ui.addRow(bottom, saveButton)
        ui.addRow(root, bottom)
        dialog.setContentView(root)
        // The watchers are added after the fields already hold restored text. From here on, every
        // edit reruns the estimate and the save-button logic.
        nameField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) { refreshEstimateAndSave() }
        })
        kcalField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) { refreshEstimateAndSave() }
        })

        // Must run after contentView has assigned every lateinit view it touches.
        refreshFields()

        // Weight is fetched only when none is known and nothing is pending. The check is repeated
        // on the result because the user may have entered a weight or started saving meanwhile.
        if (weight == null && pending == null) {
            lifecycleScope.launch {
                when (val result = repository.custom()) {
                    is NetworkResult.Success -> if (weight == null && pending == null) {
                        // Out-of-range or missing profile weights become null, leaving the "填写体重"
                        // prompt.
                        weight = result.data.weightKg?.takeIf { it in 20.0..300.0 }
                        refreshFields()
                    }
                    is NetworkResult.Failure -> Unit
                }
            }
        }
        // The catalog is fetched only in custom mode when the caller passed none. It is discarded
        // if a save has begun by the time it arrives.
        if (type == null && catalog.isEmpty() && pending == null) {
            lifecycleScope.launch {
                when (val result = repository.catalog()) {
                    is NetworkResult.Success -> if (pending == null) {
                        catalog = result.data.dailyTypes
                        refreshEstimateAndSave()
                    }
                    is NetworkResult.Failure -> Unit
                }
            }
        }
        return dialog
    }

    /**
     * Custom mode is taller. The height is the smaller of a dp cap and a screen fraction; for
     * example, a 2000px screen at density 3 gives min(2436, 1920) = 1920px.
     */
    override fun onStart() {
        super.onStart()
        val isCustom = type == null
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            setGravity(Gravity.BOTTOM)
            @Suppress("DEPRECATION")
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                min(
                    ui.dp(if (isCustom) 812 else 690),
                    (resources.displayMetrics.heightPixels * if (isCustom) 0.96f else 0.93f).toInt()
                )
            )
        }
    }

    /**
     * The name and calorie text are saved so customFields can put them back after recreation. The
     * pending record is saved as its encoded string.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("minutes", minutes)
        outState.putLong("startedAt", date.timeInMillis)
        weight?.let { outState.putDouble("weight", it) }
        outState.putString("referenceActivityId", referenceActivityId)
        outState.putString("requestId", requestId)
        outState.putString("pending", pending?.encode())
        outState.putString("name", nameField?.text?.toString())
        outState.putString("kcal", kcalField?.text?.toString())
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds the scrolling body and assigns the views that refreshFields and
     * refreshEstimateAndSave update.
     */
    private fun contentView(savedInstanceState: Bundle?): LinearLayout = ui.column().apply {
        ui.pad(this, 23, 8)
        val hero = ui.row().apply {
            ui.pad(this, 18, 16)
            minimumHeight = ui.dp(100)
            background = ui.gradient(0xFFE1ECD5.toInt(), 0xFFF0F5EB.toInt(), 23)
        }
        // Seeded with the preset's thumbnail so the first refresh only redraws the cover if the
        // match differs.
        heroImageUrl = type?.thumbnailUrl
        heroImage = FrameLayout(hero.context).apply {
            addView(ui.cover(heroImageUrl), FrameLayout.LayoutParams(-1, -1))
        }.also { hero.addView(it, LinearLayout.LayoutParams(ui.dp(56), ui.dp(56))) }
        ui.addWeight(hero, ui.column().also { copy ->
            heroTitle = ui.label(type?.title ?: "自定义运动", 17, bold = true)
            ui.addRow(copy, heroTitle)
            ui.addRow(copy, ui.label(
                "记录每一次运动的积累",
                11,
                ui.muted
            ), 5)
        }, 13)
        ui.addRow(this, hero)
        // The name and calorie inputs exist only for custom activities.
        if (type == null) {
            ui.addRow(this, customFields(savedInstanceState), 12)
        }

        val controls = ui.column().apply {
            ui.pad(this, 17, 13)
            background = ui.shape(ui.white, 23)
        }
        ui.addRow(controls, ui.row().also { head ->
            head.addView(ui.icon(R.drawable.ic_sport_record_clock),
                LinearLayout.LayoutParams(ui.dp(12), ui.dp(12)))
            ui.addWeight(head, ui.label("运动时长", 13, bold = true), 4)
        })
        ui.addRow(controls, ui.row().also { row ->
            row.addView(ui.icon(R.drawable.ic_sport_daily_decrement).apply {
                contentDescription = "减少运动时长"
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }.also {
                // changeMinutes clamps the result, so tapping minus at 1 keeps the value at 1.
                ui.action(it, 20) { changeMinutes(minutes - 1) }
            }, LinearLayout.LayoutParams(ui.dp(38), ui.dp(38)))
            ui.addWeight(row, ui.row().also { value ->
                value.gravity = Gravity.CENTER
                minutesText = ui.label("", 36, bold = true).also {
                    ui.action(it, 12) { chooseMinutes() }
                }
                value.addView(minutesText)
                value.addView(ui.label("分钟", 11, ui.muted), LinearLayout.LayoutParams(-2, -2).apply {
                    marginStart = ui.dp(4)
                    gravity = Gravity.BOTTOM
                    bottomMargin = ui.dp(7)
                })
            })
            row.addView(ui.icon(R.drawable.ic_sport_daily_increment).apply {
                contentDescription = "增加运动时长"
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }.also {
                ui.action(it, 20) { changeMinutes(minutes + 1) }
            }, LinearLayout.LayoutParams(ui.dp(38), ui.dp(38)))
        }, 8)
        // Left empty here; refreshFields fills the preset chips on every refresh.
        durationPresets = ui.row()
        ui.addRow(controls, durationPresets, 9)
        ui.addRow(this, controls, 12)

        ui.addRow(this, ui.label("运动信息", 14, bold = true), 12)
        val info = ui.column().apply {
            ui.pad(this, 16, 6)
            background = ui.shape(ui.white, 22)
        }
        ui.addRow(info, ui.row().also { row ->
            row.addView(ui.icon(R.drawable.ic_sport_daily_calendar),
                LinearLayout.LayoutParams(ui.dp(17), ui.dp(17)))
            ui.addWeight(row, ui.label("运动时间", 12, ui.muted), 6)
            // The date and time pills both open the same combined picker.
            dateText = pill { chooseDateTime() }
            timeText = pill { chooseDateTime() }
            row.addView(dateText)
            row.addView(timeText, LinearLayout.LayoutParams(-2, -2).apply { marginStart = ui.dp(5) })
        }, heightDp = 44)
        ui.addRow(info, ui.divider(), heightDp = 1)
        ui.addRow(info, ui.row().also { row ->
            row.addView(ui.icon(R.drawable.ic_sport_daily_weight),
                LinearLayout.LayoutParams(ui.dp(17), ui.dp(17)))
            ui.addWeight(row, ui.label("体重", 12, ui.muted), 6)
            weightText = ui.label("", 14).also { row.addView(it) }
            // The whole weight row is the touch target, not only the value text.
            ui.action(row, 14) { chooseWeight() }
        }, heightDp = 44)
        ui.addRow(this, info, 9)

        ui.addRow(this, ui.row().apply {
            ui.pad(this, 15, 12)
            minimumHeight = ui.dp(74)
            background = ui.shape(0xFFFEF2E2.toInt(), 22)
            addView(ui.icon(R.drawable.ic_sport_daily_estimate),
                LinearLayout.LayoutParams(ui.dp(41), ui.dp(41)))
            ui.addWeight(this, ui.column().also { text ->
                estimateHint = ui.label("根据运动强度、时长与体重估算", 10, ui.muted)
                estimateTitle = ui.label("预计消耗", 14, bold = true)
                ui.addRow(text, requireNotNull(estimateTitle))
                ui.addRow(text, requireNotNull(estimateHint), 4)
            }, 9)
            addView(ui.column().apply {
                gravity = Gravity.END
                addView(ui.label("", 20, 0xFFEF951C.toInt(), true).also { estimateText = it })
                addView(ui.label("kcal", 10, ui.muted))
            })
            // Only custom mode lets the user tap the estimate card to pick a reference activity.
            if (type == null) {
                ui.action(this, 22) { chooseEstimateReference() }
            }
        }, 11)
    }

    private fun customFields(savedInstanceState: Bundle?): LinearLayout = ui.column().apply {
        ui.pad(this, 22, 16)
        background = ui.shape(ui.white, 25)
        ui.addRow(this, ui.label("运动名称", 13, bold = true))
        // The name is limited to 10 characters.
        ui.addRow(this, input("例如：爬楼、滑板、徒步", InputType.TYPE_CLASS_TEXT, savedInstanceState?.getString("name")).apply {
            filters = arrayOf(InputFilter.LengthFilter(10))
            contentDescription = "运动名称，最多 10 字"
            textSize = 15f
            background = null
            setPadding(0, 0, 0, 0)
            nameField = this
        }, heightDp = 37)
        ui.addRow(this, ui.divider(), 3, 1)
        ui.addRow(this, ui.label("消耗热量", 13, bold = true), 12)
        ui.addRow(this, ui.row().apply {
            // The digits-only input accepts 5 characters, so values above 10000 can be typed. They
            // are rejected by the range checks in refreshEstimateAndSave and buildRecord.
            ui.addWeight(this, input("热量可填0表示暂不记录", InputType.TYPE_CLASS_NUMBER, savedInstanceState?.getString("kcal")).apply {
                filters = arrayOf(InputFilter.LengthFilter(5))
                contentDescription = "消耗热量，单位千卡"
                textSize = 15f
                background = null
                setPadding(0, 0, 0, 0)
                kcalField = this
            })
            addView(ui.label("kcal", 14, ui.muted))
        }, heightDp = 37)
    }

    private fun pill(click: () -> Unit) = ui.label("", 12).apply {
        ui.pad(this, 8, 4)
        background = ui.shape(0xFFF5F5F5.toInt(), 13)
        ui.action(this, 13, click)
    }

    /**
     * A null value yields an empty field.
     */
    private fun input(hintText: String, inputValue: Int, value: String?) = EditText(requireContext()).apply {
        hint = hintText
        inputType = inputValue
        setSingleLine(true)
        setText(value.orEmpty())
    }

    /**
     * The picker may return a future time; buildRecord rejects it at save time.
     */
    private fun chooseDateTime() {
        if (saving || pending != null) return
        ShowPopUtils.showSportRecordTime(requireContext(), date) { value ->
            date.timeInMillis = value.timeInMillis
            refreshFields()
        }
    }

    private fun chooseWeight() {
        if (saving || pending != null) return
        ShowPopUtils.showSportWeightEdit(requireContext(), weight?.toFloat()) { value ->
            weight = value.toString().toDouble()
            refreshFields()
        }
    }

    private fun chooseMinutes() {
        if (saving || pending != null) return
        // Built with the same helper as the form inputs, so the text is digits only and prefilled
        // with the current minutes.
        val field = input("1–600 分钟", InputType.TYPE_CLASS_NUMBER, minutes.toString())
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("运动时长（分钟）")
            .setView(field)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", null)
            .create()
        // The positive button's listener is replaced after the dialog is shown. Invalid input then
        // keeps the dialog open with an error instead of closing it automatically.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val value = field.text.toString().toIntOrNull()
                if (value != null && value in 1..600) {
                    changeMinutes(value)
                    dialog.dismiss()
                } else {
                    field.error = "请输入 1–600 分钟"
                }
            }
        }
        dialog.show()
    }

    private fun changeMinutes(value: Int) {
        if (saving || pending != null) return
        // Clamps to 1..600, so preset chips and the +/- buttons can never leave that range.
        minutes = value.coerceIn(1, 600)
        refreshFields()
    }

    private fun refreshFields() {
        minutesText.text = minutes.toString()
        minutesText.contentDescription = "当前运动时长 $minutes 分钟，点击编辑"
        dateText.text = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date.time)
        timeText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date.time)
        weightText?.text = weight?.let { "${formatWeight(it)} kg" } ?: "填写体重"
        // The chips are rebuilt each time because their colors and selection depend on the current
        // minutes.
        durationPresets.removeAllViews()
        listOf(15, 30, 45, 60).forEachIndexed { i, value ->
            val active = minutes == value
            ui.addWeight(durationPresets, ui.label("${value}分钟", 11, if (active) ui.white else ui.green).apply {
                gravity = Gravity.CENTER
                isSelected = active
                background = ui.shape(if (active) ui.accent else ui.softGreen, 15)
                ui.action(this, 15) { changeMinutes(value) }
            }, if (i == 0) 0 else 6, 27)
        }
        // Every field change ends by recomputing the estimate and the save button.
        refreshEstimateAndSave()
    }

    private fun currentName() = nameField?.text?.toString()?.trim().orEmpty()
    private fun manualCaloriesText() = kcalField?.text?.toString()?.trim().orEmpty()
    /**
     * A preset type always wins. Otherwise the first catalog title equal to the name, ignoring
     * case, is used; an empty name never matches.
     */
    private fun matchingActivity(name: String) = type ?: catalog.firstOrNull {
        name.isNotEmpty() && it.title.equals(name, ignoreCase = true)
    }

    /**
     * Null unless the MET value is finite and positive, so NaN, zero or missing values produce no
     * estimate.
     */
    private fun SportDailyType.validMet() = met?.takeIf { it.isFinite() && it > 0 }
    /**
     * The explicitly chosen reference is used only if it is still in the catalog with a valid MET.
     * Otherwise the name match is used, if it has a valid MET.
     */
    private fun estimateReference(name: String) = catalog.firstOrNull {
        it.id == referenceActivityId && it.validMet() != null
    } ?: matchingActivity(name)?.takeIf { it.validMet() != null }

    private fun chooseEstimateReference() {
        if (saving || pending != null) return
        val choices = catalog.filter { it.validMet() != null }
        if (choices.isEmpty()) {
            toast("暂时没有可用的估算参考")
            return
        }
        val labels = listOf("按运动名称自动匹配") + choices.map { it.title }
        // Row 0 is the automatic option, so indexes shift by one. An id that is not found gives -1
        // + 1 = 0, which checks the automatic row.
        val checked = choices.indexOfFirst { it.id == referenceActivityId } + 1
        AlertDialog.Builder(requireContext())
            .setTitle("选择估算参考")
            .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
                referenceActivityId = choices.getOrNull(which - 1)?.id
                dialog.dismiss()
                refreshEstimateAndSave()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun refreshEstimateAndSave() {
        val name = currentName()
        val activity = matchingActivity(name)
        val manualKcalText = manualCaloriesText()
        // Null for non-numbers and for values outside 0..10000. recordKcal is still true for such
        // text because it only checks for non-blank input.
        val manualKcal = manualKcalText.toIntOrNull()?.takeIf { it in 0..10_000 }
        val recordKcal = manualKcalText.isNotBlank()
        val estimateReference = estimateReference(name)
        // Calories are MET × 3.5 × kg × minutes / 200. For example, MET 8, 60 kg and 30 minutes
        // give 8 × 3.5 × 60 × 30 / 200 = 252.
        val estimatedCalories = weight?.let { bodyWeight ->
            estimateReference?.validMet()?.let { met ->
                met * 3.5 * bodyWeight * minutes.toDouble() / 200.0
            }
        }
        heroTitle.text = type?.title ?: name.ifBlank { "自定义运动" }
        val imageUrl = activity?.thumbnailUrl
        if (heroImageUrl != imageUrl) {
            heroImageUrl = imageUrl
            heroImage.apply {
                removeAllViews()
                addView(ui.cover(imageUrl), FrameLayout.LayoutParams(-1, -1))
            }
        }
        // Custom mode shows one decimal and presets show none, rounding half up. For example,
        // 126.25 becomes "126.3" and 252.0 becomes "252"; toPlainString avoids forms like 2.5E+2
        // after stripping zeros.
        val estimate = estimatedCalories?.let {
            BigDecimal.valueOf(it)
                .setScale(if (type == null) 1 else 0, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString()
        }
        // The suggested estimate appears as the calorie field's hint, so an empty field shows what
        // would be estimated.
        kcalField?.hint = estimate ?: "热量可填0表示暂不记录"
        estimateTitle?.text = if (recordKcal) "消耗热量" else "预计消耗"
        estimateText?.text = if (recordKcal) {
            manualKcal?.toString()
        } else {
            estimate
        } ?: "—"
        // The branches are checked in order, so an invalid manual value is reported before any
        // estimate message.
        estimateHint?.text = when {
            recordKcal && manualKcal == null -> "请输入 0–10000 kcal 的热量"
            manualKcal != null && manualKcal != 0 -> "按填写的热量记录"
            manualKcal == 0 -> "本次仅记录运动"
            type == null && estimateReference == null -> "点击选择相近运动作为估算参考"
            weight == null -> "填写体重后即可估算"
            type == null && estimateReference != null ->
                "参考：${estimateReference.title} · 点击更换"
            estimatedCalories == null -> "该项目暂无可用的估算系数"
            else -> "根据运动强度、时长与体重估算"
        }
        // Inputs are locked while a record is pending, so a retry sends exactly what is shown.
        nameField?.isEnabled = pending == null
        kcalField?.isEnabled = pending == null
        // && binds tighter than ||. Presets can always save; custom entries need a name and either
        // blank calories or a valid value.
        val canSave = type != null || name.isNotBlank() && (!recordKcal || manualKcal != null)
        // A pending record enables the button even if the current inputs would fail canSave, so a
        // retry is always possible.
        saveButton.isEnabled = !saving && (pending != null || canSave)
        saveButton.alpha = if (saveButton.isEnabled) 1f else 0.35f
        saveButton.text = when {
            saving -> "保存中…"
            pending != null -> "重试保存运动记录"
            else -> "保存运动记录"
        }
    }

    private fun save() {
        if (saving) return
        // A pending record is reused as is. A null from buildRecord means validation failed and a
        // toast has already been shown.
        val record = pending ?: buildRecord() ?: return
        pending = record
        saving = true
        isCancelable = false
        // Refreshes with saving set, which disables the button and shows "保存中…".
        refreshFields()
        lifecycleScope.launch {
            when (val result = repository.add(record)) {
                is NetworkResult.Success -> {
                    Toast.makeText(requireContext(), "运动记录已保存", Toast.LENGTH_SHORT).show()
                    // Allows dismissal even if the state has already been saved by the time the
                    // request finishes.
                    dismissAllowingStateLoss()
                }
                is NetworkResult.Failure -> {
                    saving = false
                    isCancelable = true
                    // On 400 or 422, the pending record is dropped and a new request id is made,
                    // so the user can edit and submit a fresh request. Other failures keep the
                    // record for an identical retry.
                    if (result.code == 400 || result.code == 422) {
                        pending = null
                        requestId = UUID.randomUUID().toString()
                    }
                    toast("运动记录保存失败，请重试")
                    refreshFields()
                }
            }
        }
    }

    private fun buildRecord(): SportRecordWrite? {
        val activity = type
        val name = currentName()
        val kcalText = manualCaloriesText()
        val manualKcal = kcalText.toIntOrNull()
        val suppliedReferenceActivityId =
            if (activity == null && kcalText.isBlank() && weight != null) {
                estimateReference(name)?.id
            } else {
                null
            }
        val error = when {
            // Rejects start times later than the moment of saving.
            date.timeInMillis > System.currentTimeMillis() -> "运动时间不能晚于当前时间"
            // Presets require a weight; custom entries do not.
            activity != null && weight == null -> "请填写本次运动体重"
            activity == null && name.isBlank() -> "请输入运动名称"
            activity == null && kcalText.isNotBlank() && (manualKcal == null || manualKcal !in 0..10_000) -> "请输入 0–10000 kcal 的热量"
            else -> null
        }
        if (error != null) {
            toast(error)
            return null
        }
        // Duration is sent in seconds, for example 30 minutes becomes 1800. A preset sends only
        // its type id, and custom entries send the name and manual calories instead.
        return SportRecordWrite(
            requestId = requestId,
            type = "daily",
            startedAt = date.timeInMillis,
            durationSeconds = minutes * 60,
            timeZone = TimeZone.getDefault().id,
            weightKg = weight,
            dailyTypeId = activity?.id,
            title = name.takeIf { activity == null },
            manualKcal = manualKcal.takeIf { activity == null },
            estimateDailyTypeId = suppliedReferenceActivityId
        )
    }

    private fun toast(message: String) =
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    /**
     * Rounds to two decimals half up and drops trailing zeros. For example, 65.456 becomes "65.46"
     * and 70.0 becomes "70".
     */
    private fun formatWeight(value: Double) = BigDecimal.valueOf(value)
        .setScale(2, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()

    companion object {
        // The type and catalog are stored as Gson JSON in the arguments, so they survive fragment
        // recreation. An empty catalog is left out.
        internal fun create(type: SportDailyType?, catalog: List<SportDailyType>) =
            SportDailyRecordSheet().apply {
                arguments = Bundle().apply {
                    type?.let { putString("dailyType", Gson().toJson(it)) }
                    if (catalog.isNotEmpty()) putString("dailyCatalog", Gson().toJson(catalog))
                }
            }
    }
}
