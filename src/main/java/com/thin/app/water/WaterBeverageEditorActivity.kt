/*
 * Creates a custom beverage: a name, one icon from the server's icon list and a colour. Save
 * checks the name and icon, asks WaterViewModel.createBeverage and, when the server accepts it,
 * finishes with RESULT_OK so the water screen refreshes its beverage list.
 */
package com.thin.app.water

import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.home.WaterBeverageIcon
import kotlinx.coroutines.launch

/**
 * Creating a beverage needs a non-blank name and a picked icon; the colour always has a value.
 */
class WaterBeverageEditorActivity : AppCompatActivity() {
    private val viewModel: WaterViewModel by viewModels()
    /**
     * Null until an icon is tapped, and save refuses while it is null.
     */
    private var icon: String? = null
    /**
     * Always one of the COLORS strings, starting with the first.
     */
    private var color = COLORS.first()
    private val iconRow by lazy { LinearLayout(this) }
    private val colorRow by lazy { LinearLayout(this) }
    private val nameInput by lazy {
        EditText(this).apply {
            hint = getString(R.string.water_beverage_name)
            isSingleLine = true
            // Input is cut at 10 characters, so the saved name is at most 10 characters after
            // trimming.
            filters = arrayOf(InputFilter.LengthFilter(10))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = waterColumn().apply {
            setBackgroundColor(0xFFF9F8F7.toInt())
            setPadding(16.dp, 48.dp, 16.dp, 16.dp)
        }
        page.addView(waterLabel(getString(R.string.water_beverage_custom), 18f))
        page.addView(waterLabel(getString(R.string.water_beverage_name)).apply { gravity = Gravity.START })
        page.addView(nameInput)
        page.addView(waterLabel(getString(R.string.water_beverage_icon)).apply { gravity = Gravity.START })
        page.addView(HorizontalScrollView(this).apply { addView(iconRow) })
        page.addView(waterLabel(getString(R.string.water_beverage_color)).apply { gravity = Gravity.START })
        page.addView(colorRow)
        val save = waterButton(getString(R.string.water_beverage_save))
        save.setDebouncedClickListener { save() }
        page.addView(save, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp).apply { topMargin = 24.dp })
        setContentView(page)
        // The colours are drawn at once, while the icons arrive later from the coroutine.
        bindColors()
        lifecycleScope.launch {
            // A null list counts as empty; the toast shows, the icon row stays empty, and save can
            // never pass its icon check.
            val icons = viewModel.beverageIcons().orEmpty()
            if (icons.isEmpty()) toast(getString(R.string.water_beverage_icons_empty)) else bindIcons(icons)
        }
    }

    /**
     * Every view is rebuilt on each tap so that only the icon equal to the chosen one gets the
     * brand-colour border.
     */
    private fun bindIcons(icons: List<WaterBeverageIcon>) {
        iconRow.removeAllViews()
        icons.forEach { item ->
            val view = ImageView(this).apply {
                contentDescription = getString(R.string.water_beverage_icon_option)
                loadWaterIcon(item.iconUrl)
                background = waterSurface(Color.WHITE, 12, if (item.icon == icon) ContextCompat.getColor(this@WaterBeverageEditorActivity, R.color.brand_primary) else null)
                setPadding(6.dp, 6.dp, 6.dp, 6.dp)
                // The tap stores the icon and redraws from the same list, with no new request.
                setDebouncedClickListener { icon = item.icon; bindIcons(icons) }
            }
            iconRow.addView(view, LinearLayout.LayoutParams(48.dp, 48.dp).apply { marginEnd = 8.dp })
        }
    }

    private fun bindColors() {
        colorRow.removeAllViews()
        COLORS.forEach { hex ->
            val view = ImageView(this).apply {
                background = waterSurface(Color.parseColor(hex), 16)
                // The check image marks only the selected colour; the other swatches show just
                // their fill.
                if (hex == color) setImageResource(R.drawable.ic_water_beverage_color_check)
                setDebouncedClickListener { color = hex; bindColors() }
            }
            colorRow.addView(view, LinearLayout.LayoutParams(32.dp, 32.dp).apply { marginEnd = 10.dp })
        }
    }

    private fun save() {
        // Trimming makes a name of only spaces count as empty, which shows the name-required
        // toast.
        val name = nameInput.text.toString().trim()
        // The icon is copied to a local so the null check below lets it be passed on as non-null.
        val chosenIcon = icon
        when {
            name.isEmpty() -> toast(getString(R.string.water_beverage_name_required))
            chosenIcon == null -> toast(getString(R.string.water_beverage_icon_required))
            else -> lifecycleScope.launch {
                // On false the editor stays open with its inputs, and no result is set.
                if (viewModel.createBeverage(name, chosenIcon, color)) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    private companion object {
        /**
         * Each string must be a form Color.parseColor accepts, since bindColors parses it for the
         * swatch.
         */
        val COLORS = listOf("#5AB0F6", "#8BC34A", "#F6B35A", "#E57373", "#9575CD")
    }
}
