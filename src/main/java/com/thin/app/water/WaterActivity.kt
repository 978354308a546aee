/*
 * Drives a water intake screen with two modes: a day view (glass graphic, quick-add buttons,
 * beverage shortcuts and a swipeable record list) and week or month statistics with a chart. All
 * screen data comes from the view model's uiState, and render branches on the selected tab. Clicks
 * call view model methods, whose results return as new state. Feedback arrives on a separate flow
 * and is shown as a dialog fragment tagged "water_feedback", at most one at a time. The bound*
 * fields remember what was last drawn, so repeated identical states do not rebuild views.
 */
package com.thin.app.water

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.core.ui.SwipeMenuLayout
import com.thin.app.databinding.ActivityWaterBinding
import com.thin.app.databinding.ItemWaterRecordBinding
import com.thin.app.home.WaterBeverage
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.kindspop.WaterInputPopup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WaterActivity : BaseMVVMActivity<ActivityWaterBinding, WaterViewModel>() {

    // 编辑页新增成功后，需要同步口味选择项。
    private val beverageEditor = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The result is ignored here. Cancelling the editor returns a code other than
            // RESULT_OK, so nothing is refreshed.
            lifecycleScope.launch { refreshBeveragePopup() }
        }
    }

    // 已展示的口味选择弹窗。
    internal var beveragePopup: WaterBeveragePopup? = null

    // 已绑定的口味快捷项数据。
    private var boundBeverages: List<WaterBeverage>? = null

    // 已绑定的口味选中态。
    private var boundBeverageId: String? = null

    // 避免重复打开口味选择弹窗。
    private var openingBeverages = false

    // 已绑定的记录列表数据。
    private var boundRecords: List<WaterRecord>? = null

    // 以 XML 托管喝水记录页面布局。
    override fun inflateBinding(inflater: LayoutInflater): ActivityWaterBinding {
        return ActivityWaterBinding.inflate(inflater)
    }

    // 统一处理喝水记录页的系统栏与顶栏边距。
    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig {
        return BaseActivity.StatusBarConfig(
            lightStatusBar = true,
            fullScreen = true
        )
    }

    // 订阅 UI 状态和喝水反馈弹窗状态。
    override fun initObserves() {
        lifecycleScope.launch {
            // Collection stops when the screen is stopped and restarts when it is started again,
            // so no rendering happens while it is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) { observeUiState() }
        }
        val manager = supportFragmentManager
        // The flag is seeded from the fragment manager, so a feedback dialog restored after
        // recreation already counts as showing; the dialog's detach clears it.
        val feedbackOpen = MutableStateFlow(manager.findFragmentByTag("water_feedback") != null)
        manager.registerFragmentLifecycleCallbacks(WaterFeedbackFragmentCallbacks(feedbackOpen), false)
        lifecycleScope.launch {
            // 反馈弹窗未展示时才弹出新的反馈。
            repeatOnLifecycle(Lifecycle.State.RESUMED) { observeFeedback(feedbackOpen, manager) }
        }
    }

    // 初始化静态文案和边距。
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        binding.add50Button.text = getString(R.string.water_quick_add, 50)
        binding.add100Button.text = getString(R.string.water_quick_add, 100)
        binding.add300Button.text = getString(R.string.water_quick_add, 300)
        binding.add500Button.text = getString(R.string.water_quick_add, 500)
        // Any scroll of the day list closes whichever swipe menu is open, so an open row does not
        // scroll away with its actions exposed.
        binding.dayScroll.setOnScrollChangeListener(
            View.OnScrollChangeListener { _, _, _, _, _ -> SwipeMenuLayout.closeOpenMenu() }
        )
    }

    // 启动页面数据加载。
    override fun initData() {
        // The date extra may be null and is passed through unchanged.
        viewModel.start(intent.getStringExtra(ExtraDate))
    }

    // 绑定页面按钮点击。
    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.tabDay.setDebouncedClickListener { viewModel.selectTab(WaterTab.DAY) }
        binding.tabWeek.setDebouncedClickListener { viewModel.selectTab(WaterTab.WEEK) }
        binding.tabMonth.setDebouncedClickListener { viewModel.selectTab(WaterTab.MONTH) }
        binding.prevDateButton.setDebouncedClickListener { viewModel.previousPeriod() }
        binding.nextDateButton.setDebouncedClickListener { viewModel.nextPeriod() }
        binding.add50Button.setDebouncedClickListener { viewModel.addWater(50) }
        binding.add100Button.setDebouncedClickListener { viewModel.addWater(100) }
        binding.add300Button.setDebouncedClickListener { viewModel.addWater(300) }
        binding.add500Button.setDebouncedClickListener { viewModel.addWater(500) }
        binding.addFillButton.setDebouncedClickListener { viewModel.fillUp() }
        binding.addCustomButton.setDebouncedClickListener { showCustomInput() }
        binding.editGoalButton.setDebouncedClickListener { showGoalInput() }
    }

    // 渲染当前日期、页签、喝水记录和统计。
    fun render(state: WaterUiState) {
        binding.dateText.text = state.dateLabel
        // When the period cannot move forward, the button is both dimmed and disabled, so it
        // cannot be clicked.
        binding.nextDateButton.alpha = if (state.canGoNext) 1f else 0.3f
        binding.nextDateButton.isEnabled = state.canGoNext
        renderTabs(state.tab)

        // Only the visible pane is written. The hidden pane keeps its last values until its tab is
        // selected again.
        val day = state.tab == WaterTab.DAY
        binding.dayScroll.isVisible = day
        binding.statsPane.isVisible = !day
        if (day) {
            binding.amountValue.text = state.totalMl.toString()
            binding.remainGoalText.text = getString(R.string.water_remain_goal, state.remainMl, state.goalMl)
            renderWaterGlass(state)
            bindBeverages(state)
            bindRecords(state.records)
        } else {
            binding.averageText.text = getString(R.string.water_chart_average, state.averageMl)
            // The boolean tells the chart whether the bars belong to the week tab rather than the
            // month tab.
            binding.chartView.setData(state.chartBars, state.tab == WaterTab.WEEK)
            binding.achievedValue.text = getString(
                R.string.water_stat_achieved_value,
                state.achievedDays
            )
            binding.totalValue.text = getString(R.string.water_stat_total_value, state.totalLiter)
        }
    }

    // 渲染水杯图层和进度。
    fun renderWaterGlass(state: WaterUiState) {
        binding.glassView.setLayers(
            waterGlassLayers(
                records = state.records,
                totalMl = state.totalMl,
                beverages = state.beverages
            )
        )
        binding.glassView.setProgress(state.progress)
    }

    // 口味快捷项变化时重建，更多入口固定追加到末尾。
    private fun bindBeverages(state: WaterUiState) {
        // List equality is structural. An identical shortcut list and selection skips the rebuild,
        // which would otherwise recreate every view on each state emission.
        if (state.beverageShortcuts == boundBeverages && state.selectedBeverageId == boundBeverageId) {
            return
        }
        boundBeverages = state.beverageShortcuts
        boundBeverageId = state.selectedBeverageId

        val group = binding.beverageShortcuts
        group.removeAllViews()
        // Each item has weight 1 out of 6, so every item takes one sixth of the row. With three
        // shortcuts plus More, four slots are filled and two sixths stay empty.
        group.weightSum = 6f
        state.beverageShortcuts.forEach { beverage ->
            addBeverageShortcut(
                name = beverage.name,
                iconUrl = beverage.iconUrl,
                iconRes = 0,
                selected = beverage.id == state.selectedBeverageId
            ) {
                viewModel.selectBeverage(beverage.id)
            }
        }

        // The More entry is added after the loop, so it is always last. It has no selected state.
        addBeverageShortcut(
            name = getString(R.string.water_beverage_more),
            iconUrl = null,
            iconRes = R.drawable.ic_water_beverage_more,
            selected = false,
            onClick = OpenBeveragesReference(this)
        )
    }

    // 口味入口等宽平铺，最后一个固定为更多入口。
    private fun addBeverageShortcut(
        name: String,
        iconUrl: String?,
        iconRes: Int,
        selected: Boolean,
        onClick: () -> Unit
    ) {
        val item = waterColumn().apply {
            gravity = Gravity.CENTER
            isSelected = selected
            // Selected and unselected items use different fills with the same corner value.
            background = waterSurface(if (selected) 0xFFE3EAD6.toInt() else 0xFFFFFFFF.toInt(), 15)
            contentDescription = name
        }
        item.addView(
            ImageView(item.context).apply {
                // The container already carries the name as contentDescription. The icon and label
                // are hidden from accessibility so the name is not announced twice.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                if (iconRes != 0) setImageResource(iconRes) else loadWaterIcon(iconUrl)
            },
            LinearLayout.LayoutParams(29.dp, 29.dp)
        )
        item.addView(
            waterLabel(name, 10f).apply {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = 4.dp }
        )
        item.setDebouncedClickListener(action = ShortcutTileClickListener(onClick))
        // A zero width with weight 1 lets the LinearLayout share the row width among the items.
        binding.beverageShortcuts.addView(item, LinearLayout.LayoutParams(0, 74.dp, 1f).apply {
            marginStart = 3.dp
            marginEnd = 3.dp
        })
    }

    // 打开口味选择弹窗前先刷新口味列表。
    fun openBeverages() {
        // The guard is set before the coroutine starts and cleared in finally. A refresh that
        // throws therefore does not leave the button blocked.
        if (openingBeverages) return
        openingBeverages = true
        lifecycleScope.launch {
            val beverages = try {
                viewModel.refreshBeverages()
            } finally {
                openingBeverages = false
            }
            // A null result from refreshBeverages, or a closing activity, means no popup is shown.
            if (beverages != null && !isFinishing && !isDestroyed) {
                // The popup starts from the currently checked ids. Confirming hands the checked
                // ids to the view model, and a dragged order is saved before the popup updates.
                beveragePopup = WaterBeveragePopup(
                    this@WaterActivity,
                    beverages,
                    viewModel.uiState.value.checkedBeverageIds,
                    ConfirmBeverageSelectionReference(viewModel),
                    OpenCustomBeverageReference(this@WaterActivity),
                    BeverageOrderSaver(this@WaterActivity, viewModel),
                )
                ShowPopUtils.showBottom(this@WaterActivity, beveragePopup ?: return@launch)
            }
        }
    }

    // 打开独立口味编辑页。
    fun openCustomBeverage() {
        // The result comes back to beverageEditor, which refreshes beverages on success.
        beverageEditor.launch(Intent(this, WaterBeverageEditorActivity::class.java))
    }

    // 日、周、月页签保持气泡视觉状态。
    private fun renderTabs(tab: WaterTab) {
        binding.tabDay.styleTab(tab == WaterTab.DAY)
        binding.tabWeek.styleTab(tab == WaterTab.WEEK)
        binding.tabMonth.styleTab(tab == WaterTab.MONTH)
    }

    // 写入页签文字颜色和选中背景。
    private fun TextView.styleTab(selected: Boolean) {
        // A resource id of 0 removes the background from unselected tabs.
        setBackgroundResource(if (selected) R.drawable.bg_water_tab_selected else 0)
        setTextColor(ContextCompat.getColor(this@WaterActivity, if (selected) R.color.brand_on_primary else R.color.home_text_primary))
    }

    // 记录条目不变时复用已有视图，否则关闭展开的菜单并重建列表。
    private fun bindRecords(records: List<WaterRecord>) {
        // An equal list means nothing changed, so the existing rows stay untouched.
        if (records == boundRecords) return
        // On the first call boundRecords is null, so the id lists differ and the list is rebuilt.
        // Changing one amount keeps the ids, so rows are rebound in place. A deletion changes the
        // id list and forces a rebuild.
        val keepChildren = boundRecords?.map { it.id } == records.map { it.id }
        boundRecords = records
        binding.recordEmptyText.isVisible = records.isEmpty()
        binding.recordList.isVisible = records.isNotEmpty()
        // The child count check stops reuse when the view list and the data have drifted apart.
        if (keepChildren && binding.recordList.childCount == records.size) {
            records.forEachIndexed { index, record ->
                val itemBinding = ItemWaterRecordBinding.bind(
                    binding.recordList.getChildAt(index)
                )
                bind(itemBinding, record)
                bindActions(itemBinding, record)
            }
            return
        }

        // Any open menu is closed before its row is removed, so no open state points at a detached
        // view.
        SwipeMenuLayout.closeOpenMenu()
        binding.recordList.removeAllViews()
        records.forEach { record ->
            val itemBinding = ItemWaterRecordBinding.inflate(
                layoutInflater,
                binding.recordList,
                false
            )
            bind(itemBinding, record)
            bindActions(itemBinding, record)
            binding.recordList.addView(itemBinding.root)
        }
    }

    // 绑定滑动菜单中的编辑和删除操作。
    private fun bindActions(itemBinding: ItemWaterRecordBinding, record: WaterRecord) {
        // Both actions close the open menu first, so the row is collapsed before the input popup
        // shows or the record is removed.
        itemBinding.editButton.setDebouncedClickListener {
            SwipeMenuLayout.closeOpenMenu()
            showRecordInput(record)
        }
        itemBinding.deleteButton.setDebouncedClickListener {
            SwipeMenuLayout.closeOpenMenu()
            viewModel.deleteWater(record.id)
        }
    }

    // 写入单条记录内容并收起滑动菜单。
    private fun bind(itemBinding: ItemWaterRecordBinding, item: WaterRecord) {
        itemBinding.recordName.text = item.name
        itemBinding.recordTime.text = item.timeLabel
        itemBinding.recordAmount.text = item.amountMl.toString()
        itemBinding.recordIcon.loadWaterIcon(item.iconUrl)
        // Rows are closed without animation, so a reused row never keeps an open menu from earlier
        // data.
        itemBinding.root.close(animate = false)
    }

    // 自定义喝水量复用单数字输入弹窗。
    private fun showCustomInput() {
        // Values from 1 to 5000 are accepted and passed straight to addWater.
        ShowPopUtils.showWaterInput(
            this,
            title = getString(R.string.water_custom_title),
            hint = getString(R.string.water_custom_hint),
            minValue = 1,
            maxValue = 5000,
            invalidMessage = getString(R.string.water_input_invalid),
            onConfirm = viewModel::addWater
        )
    }

    // 编辑记录使用同款数字输入弹窗，并预填当前数量。
    private fun showRecordInput(record: WaterRecord) {
        val state = viewModel.uiState.value
        // A blank record icon counts as missing. In that case the icon of the beverage with the
        // record's beverageId is used, and it may still be null.
        val iconUrl = record.iconUrl?.takeIf { it.isNotBlank() }
            ?: state.beverages.firstOrNull { it.id == record.beverageId }?.iconUrl
        // The first option has a null id and stands for the record's current beverage. That
        // beverage is filtered out of the rest, so it appears only once.
        val options = buildList {
            // 首项为当前记录的饮品，其余为可切换的饮品。
            add(
                WaterBeverageOption(
                    id = null,
                    name = record.name,
                    iconUrl = iconUrl
                )
            )
            state.beverages
                .filterNot { it.id == record.beverageId }
                .forEach { beverage ->
                    add(
                        WaterBeverageOption(
                            id = beverage.id,
                            name = beverage.name,
                            iconUrl = beverage.iconUrl
                        )
                    )
                }
        }
        // The submit button shows the unit string, and the field starts with the record's current
        // amount.
        ShowPopUtils.showBottom(
            this,
            WaterInputPopup(
                context = this,
                title = getString(R.string.water_edit_title),
                hint = getString(R.string.water_custom_hint),
                minValue = 1,
                maxValue = 5000,
                invalidMessage = getString(R.string.water_input_invalid),
                unit = getString(R.string.home_water_unit),
                initialValue = record.amountMl,
                beverageOptions = options,
                onConfirm = { amount, beverageId ->
                    viewModel.editWater(record.id, amount, beverageId)
                }
            )
        )
    }

    // 修改每日喝水目标。
    private fun showGoalInput() {
        // Goals from 500 to 5000 are accepted and passed to updateGoal.
        ShowPopUtils.showWaterInput(
            this,
            title = getString(R.string.water_goal_title),
            hint = getString(R.string.water_goal_hint),
            minValue = 500,
            maxValue = 5000,
            invalidMessage = getString(R.string.water_goal_invalid),
            onConfirm = viewModel::updateGoal
        )
    }

    // 顶栏避让状态栏，滚动内容和统计面板避让底部系统栏。
    private fun applyWindowInsets() {
        // The base margin is read once, outside the listener. Every inset dispatch then adds to
        // the same base instead of stacking: with a 12dp base and a 24dp status bar, the result
        // stays at 36dp however often insets arrive.
        val top = (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 返回按钮顶部距离叠加状态栏高度。
            (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                top + bars.top
            // Reassigning the params makes the button apply the changed margin and lay itself out
            // again.
            binding.backButton.layoutParams = binding.backButton.layoutParams
            // The day list keeps a fixed 24dp bottom padding plus the bottom bar height. Its other
            // paddings are kept as they are.
            binding.dayScroll.setPadding(
                binding.dayScroll.paddingLeft,
                binding.dayScroll.paddingTop,
                binding.dayScroll.paddingRight,
                24.dp + bars.bottom
            )
            // The stats pane gets only the bottom bar height, with no extra spacing.
            binding.statsPane.setPadding(
                binding.statsPane.paddingLeft,
                binding.statsPane.paddingTop,
                binding.statsPane.paddingRight,
                bars.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // This triggers a dispatch, so the listener runs even if insets were already applied
        // before it was set.
        ViewCompat.requestApplyInsets(binding.root)
    }

    // 页面自带顶栏，不使用通用标题栏。
    override fun needTitleBar(): Boolean {
        return false
    }

    companion object {
        private const val ExtraDate = "extra_date"

        // 携带日期打开喝水记录页。
        fun intent(context: Context, date: String?): Intent {
            // A null date is stored as a null extra, which getStringExtra later returns as null to
            // initData.
            return Intent(context, WaterActivity::class.java).putExtra(ExtraDate, date)
        }
    }
}
