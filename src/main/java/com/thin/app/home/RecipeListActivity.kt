/*
 * Recipe list: the popular tab shows the library recipes and the custom tab the user's generated
 * ones. A library recipe opens RecipeDetailActivity, a custom one GeneratedRecipeActivity in
 * detail mode, and a long press on a custom recipe deletes it after a confirmation. The round
 * button starts the guide that generates a new custom recipe.
 */
package com.thin.app.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityRecipeListBinding
import com.thin.app.guide.GuideActivity
import com.thin.app.kindspop.ShowPopUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.thin.app.core.common.eventbus.EventBusRegister

@EventBusRegister
class RecipeListActivity : BaseActivity<ActivityRecipeListBinding>() {
    private val repository by lazy { RecipeRepository() }
    private var customTab = false

    override fun needTitleBar(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater) = ActivityRecipeListBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        // The list scrolls with the page; set here, as NestedScrollView cannot take the attribute
        // from XML before its helper exists.
        binding.recipeScroll.isNestedScrollingEnabled = false
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.popularTab.setDebouncedClickListener { selectTab(false) }
        binding.customTab.setDebouncedClickListener { selectTab(true) }
        binding.customRecipeButton.setDebouncedClickListener { startActivity(GuideActivity.customRecipeIntent(this)) }
    }

    override fun initData() {
        selectTab(customTab, force = true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecipeChanged(event: RecipeChangedEvent) {
        load()
    }

    private fun selectTab(custom: Boolean, force: Boolean = false) {
        if (custom == customTab && !force) return
        customTab = custom
        val selected = ContextCompat.getColor(this, R.color.home_text_primary)
        val normal = ContextCompat.getColor(this, R.color.home_text_secondary)
        binding.popularTab.setTextColor(if (custom) normal else selected)
        binding.customTab.setTextColor(if (custom) selected else normal)
        load()
    }

    private fun load() {
        val custom = customTab
        lifecycleScope.launch {
            val rows = if (custom) {
                when (val result = repository.customRecipes()) {
                    is NetworkResult.Success -> result.data.list.map { item ->
                        Row(item.name, getString(R.string.recipe_list_row_detail, item.days, item.calorieTarget.toInt()), item.image, {
                            startActivity(GeneratedRecipeActivity.detailIntent(this@RecipeListActivity, item.id))
                        }, { confirmDelete(item.id) })
                    }
                    is NetworkResult.Failure -> { toast(result.message); return@launch }
                }
            } else {
                when (val result = repository.newRecipes()) {
                    is NetworkResult.Success -> result.data.list.map { item ->
                        Row(item.name, item.description.orEmpty(), item.image, {
                            startActivity(RecipeDetailActivity.intent(this@RecipeListActivity, item.id, "new", item.name, item.needVip == 1))
                        }, null)
                    }
                    is NetworkResult.Failure -> { toast(result.message); return@launch }
                }
            }
            // A late answer for the other tab is dropped.
            if (custom == customTab) render(rows)
        }
    }

    private class Row(val title: String, val detail: String, val image: String?, val onClick: () -> Unit, val onLongClick: (() -> Unit)?)

    private fun render(rows: List<Row>) {
        binding.recipeList.removeAllViews()
        if (rows.isEmpty()) {
            binding.recipeList.addView(TextView(this).apply {
                text = getString(R.string.recipe_list_empty)
                gravity = Gravity.CENTER
                setPadding(0, dp(32), 0, dp(32))
                setTextColor(ContextCompat.getColor(context, R.color.home_text_secondary))
            })
            return
        }
        rows.forEach { row ->
            val item = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(8), 0, dp(8))
                setDebouncedClickListener { row.onClick() }
                row.onLongClick?.let { action -> setOnLongClickListener { action(); true } }
            }
            val image = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            item.addView(image, LinearLayout.LayoutParams(dp(72), dp(72)))
            Glide.with(this).load(row.image).placeholder(R.drawable.ic_home_default_food).error(R.drawable.ic_home_default_food).into(image)
            val texts = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(12), 0, 0, 0) }
            texts.addView(TextView(this).apply {
                text = row.title
                textSize = 16f
                setTextColor(ContextCompat.getColor(context, R.color.home_text_primary))
            })
            texts.addView(TextView(this).apply {
                text = row.detail
                textSize = 13f
                setTextColor(ContextCompat.getColor(context, R.color.home_text_secondary))
            })
            item.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            binding.recipeList.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun confirmDelete(id: Int) {
        ShowPopUtils.showCommonConfirm(this, title = getString(R.string.recipe_list_delete_title), onConfirm = {
            lifecycleScope.launch {
                when (val result = repository.deleteCustomRecipe(id)) {
                    is NetworkResult.Success -> load()
                    is NetworkResult.Failure -> toast(result.message)
                }
            }
        })
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        fun intent(context: Context): Intent = Intent(context, RecipeListActivity::class.java)
    }
}
