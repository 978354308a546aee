/*
 * Shows a bottom popup for picking a replacement for one food, with its name, its calories parsed
 * from the detail text and its portion, plus a free-text demand box. A search sends the demand to
 * the caller's onSearch from page 1 and plays a jumping loading animation. The paged result comes
 * back through a callback and is posted to the view's queue. It is merged, rebuilt as radio-style
 * rows and revealed 500 ms later. Scrolling near the bottom appends the next page. Confirm, reset
 * and remove each dismiss the popup before running their callback.
 */
package com.thin.app.kindspop

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

/**
 * 食物替换弹窗
 *
 * 直接调用接口搜索结果是否为空控制组件展示
 */
class RecipeFoodSwapPopup(
    context: Context,
    private val foodName: String,
    private val foodDetail: String,
    private val onSearch: (demand: String, page: Int, onResult: (RecipeSwapPage) -> Unit) -> Unit,
    private val onConfirm: (RecipeSwapCandidate, String) -> Unit,
    private val onReset: () -> Unit,
    private val canRemove: Boolean,
    private val onRemove: () -> Unit
) : FoodResultBottomPopup(context) {

    /**
     * Kept free of duplicate foodId values; after bindAllCandidates each index matches the row at
     * the same position in candidateRoots.
     */
    private var candidates: List<RecipeSwapCandidate> = emptyList()
    /**
     * -1 means no selection, and then confirm does nothing because getOrNull returns null.
     */
    private var selectedIndex = -1
    private var currentPage = 0
    private var hasMore = false
    /**
     * True while any request is in flight, including a fresh search, so the scroll listener cannot
     * fire a second page request at the same time.
     */
    private var loadingMore = false
    /**
     * Trimmed text of the last search; later pages and onConfirm reuse it even if the input has
     * been edited since.
     */
    private var currentDemand = ""
    private var loadingAnimator: AnimatorSet? = null

    override fun getImplLayoutId(): Int = R.layout.popup_recipe_food_swap

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleText).text = foodName
        // Takes the first number directly followed by 千卡, decimals allowed: "1碗｜120.5千卡" gives
        // "120.5", and no match shows "0kcal".
        val kcalValue = Regex("(\\d+(?:\\.\\d+)?)千卡").find(foodDetail)?.groupValues?.getOrNull(1) ?: "0"
        findViewById<TextView>(R.id.calorieText).text = "${kcalValue}kcal"
        // Everything before the last full-width bar; with no bar the whole detail text is shown.
        findViewById<TextView>(R.id.portionText).text = foodDetail.substringBeforeLast("｜", foodDetail)
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<ImageView>(R.id.removeFoodButton).apply {
            isVisible = canRemove
            setDebouncedClickListener { dismiss(); onRemove() }
        }

        val demandInput = findViewById<EditText>(R.id.demandInput)
        demandInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 100, for example "37/100"; nothing here stops
                // input past 100.
                findViewById<TextView>(R.id.countText).text = "${s?.length ?: 0}/100"
            }
        })

        findViewById<View>(R.id.searchButton).setDebouncedClickListener {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(demandInput.windowToken, 0)
            currentDemand = demandInput.text.toString().trim()
            // Every search restarts at page 1 and replaces the list instead of appending.
            requestPage(page = 1, replace = true)
        }

        findViewById<ScrollView>(R.id.candidateScroll).setOnScrollChangeListener { view, _, scrollY, _, _ ->
            val scrollView = view as ScrollView
            val child = scrollView.getChildAt(0) ?: return@setOnScrollChangeListener
            val threshold = scrollView.height + dp(16)
            // Fires within 16dp of the bottom: with content 1000px, view 600px and 16dp = 48px, it
            // fires once scrollY reaches 352 of a maximum of 400.
            if (scrollY >= child.measuredHeight - threshold && hasMore && !loadingMore) {
                requestPage(page = currentPage + 1, replace = false)
            }
        }

        findViewById<View>(R.id.resetButton).setDebouncedClickListener { dismiss(); onReset() }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            val selected = candidates.getOrNull(selectedIndex) ?: return@setDebouncedClickListener
            dismiss(); onConfirm(selected, currentDemand)
        }
    }

    private fun requestPage(page: Int, replace: Boolean) {
        loadingMore = true
        if (replace) showLoading()
        // The result is applied inside post, so state and views are changed from the view's
        // message queue whatever thread runs the callback.
        onSearch(currentDemand, page) { result ->
            post {
                candidates = if (replace) {
                    // A new search keeps only this page, deduplicated. Appending concatenates and
                    // deduplicates, so a foodId repeated on a later page keeps its first row.
                    result.items.distinctBy { it.foodId }
                } else {
                    (candidates + result.items).distinctBy { it.foodId }
                }
                // An empty list gives -1 and a new search selects the first row. An append keeps a
                // still-valid selection, and a previous -1 becomes 0.
                selectedIndex = when {
                    candidates.isEmpty() -> -1
                    replace -> 0
                    selectedIndex in candidates.indices -> selectedIndex
                    else -> 0
                }
                currentPage = page
                hasMore = result.hasMore
                loadingMore = false
                bindAllCandidates()
                if (replace) {
                    // 首次进入先播加载动画，结果为空时直接保持列表空态，加载完成再切换展示空态
                    removeCallbacks(showCandidatesRunnable)
                    postDelayed(showCandidatesRunnable, 500L)
                } else {
                    // 分页追加保持当前列表，不播放首次加载动画
                    renderCandidates()
                }
            }
        }
    }

    /**
     * One shared instance, so showLoading, requestPage and onDismiss can all cancel the same
     * pending reveal.
     */
    private val showCandidatesRunnable = Runnable { renderCandidates() }

    private val candidateRoots = mutableListOf<View>()

    /**
     * The click listener captures index, which stays correct because every change to candidates
     * rebuilds all rows.
     */
    private fun bindCandidate(root: View, index: Int) {
        val candidate = candidates[index]
        val image = root.findViewById<ImageView>(R.id.candidateImage).apply {
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }
        // imageRes is shown while imageUrl loads and again if the load fails.
        Glide.with(this)
            .load(candidate.imageUrl)
            .placeholder(candidate.imageRes)
            .error(candidate.imageRes)
            .into(image)
        root.findViewById<TextView>(R.id.candidateName).text = candidate.name
        root.findViewById<TextView>(R.id.candidateDetail).text = candidate.detail
        root.setDebouncedClickListener {
            selectedIndex = index
            updateSelections()
        }
    }

    /**
     * Rebuilds every row from scratch, appends included, so candidateRoots and candidates stay
     * aligned.
     */
    private fun bindAllCandidates() {
        val group = findViewById<LinearLayout>(R.id.candidateGroup)
        group.removeAllViews()
        candidateRoots.clear()
        candidates.indices.forEach { index ->
            val root = LayoutInflater.from(context).inflate(R.layout.item_recipe_swap_candidate, group, false)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(62)
            ).apply { if (index > 0) topMargin = dp(8) }
            group.addView(root, params)
            candidateRoots.add(root)
            bindCandidate(root, index)
        }
        val hasCandidate = candidates.isNotEmpty()
        val scrollView = findViewById<View>(R.id.candidateScroll)
        scrollView.isVisible = hasCandidate
        if (hasCandidate) {
            scrollView.updateLayoutParams {
                // Each row takes 70dp (62 height plus an 8 top margin) plus 12 extra, capped at
                // three rows: one row gives 82dp, five give 222dp.
                height = dp(minOf(3 * 70 + 12, candidates.size * 70 + 12))
            }
        }
        findViewById<View>(R.id.candidateEmptyText).isVisible = !hasCandidate
        val confirmButton = findViewById<TextView>(R.id.confirmButton)
        confirmButton.isEnabled = hasCandidate
        // With no candidates, confirm is disabled and dimmed.
        confirmButton.alpha = if (hasCandidate) 1f else 0.45f
        updateSelections()
    }

    /**
     * Marks only the row at selectedIndex as on; -1 leaves every row off.
     */
    private fun updateSelections() {
        candidateRoots.forEachIndexed { boundIndex, root ->
            root.findViewById<ImageView>(R.id.candidateSelect).setImageResource(
                if (boundIndex == selectedIndex) {
                    R.drawable.ic_recipe_swap_radio_on
                } else {
                    R.drawable.ic_recipe_swap_radio_off
                }
            )
        }
    }

    /**
     * Hides both the input and candidate panels while the search runs.
     */
    private fun showLoading() {
        findViewById<View>(R.id.inputState).isVisible = false
        findViewById<View>(R.id.candidateState).isVisible = false
        findViewById<View>(R.id.loadingState).isVisible = true
        val jumpingItems = listOf(
            findViewById<ImageView>(R.id.loadingVegetable),
            findViewById<ImageView>(R.id.loadingEgg),
            findViewById<ImageView>(R.id.loadingBanana)
        )
        // Each item rises 8dp and returns over 620 ms, repeating forever. The starts are staggered
        // by 110 ms (0, 110, 220), so they bounce in sequence.
        val animators = jumpingItems.mapIndexed { index, target ->
            ObjectAnimator.ofFloat(
                target,
                View.TRANSLATION_Y,
                0f,
                -dp(8).toFloat(),
                0f
            ).apply {
                duration = 620
                startDelay = index * 110L
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
            }
        }
        // Cancels the previous set before replacing it, so repeated searches do not stack bouncing
        // animations.
        loadingAnimator?.cancel()
        loadingAnimator = AnimatorSet().apply {
            playTogether(animators)
            start()
        }

        findViewById<ProgressBar>(R.id.matchProgress).animate().cancel()
        // Progress climbs from 8 to 100 over 1.3 s. It is not tied to when the results arrive.
        ValueAnimator.ofInt(8, 100).apply {
            duration = 1300L
            addUpdateListener {
                findViewById<ProgressBar>(R.id.matchProgress).progress = it.animatedValue as Int
            }
            start()
        }
        // Drops a reveal still pending from an earlier search, so old results cannot replace the
        // loading panel during this one.
        removeCallbacks(showCandidatesRunnable)
    }

    private fun renderCandidates() {
        // Stops the bounce and swaps the loading panel for the candidate panel.
        loadingAnimator?.cancel()
        findViewById<View>(R.id.loadingState).isVisible = false
        findViewById<View>(R.id.candidateState).isVisible = true
    }

    override fun onDismiss() {
        // Cancels the delayed reveal and the bounce, so neither runs after the popup is gone.
        removeCallbacks(showCandidatesRunnable)
        loadingAnimator?.cancel()
        loadingAnimator = null
        super.onDismiss()
    }

    /**
     * Rounds to the nearest pixel: 62dp at density 2.625 is 162.75, plus 0.5 gives 163.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
