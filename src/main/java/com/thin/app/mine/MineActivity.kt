/*
 * Hosts the mine screen: it sets the bar title, pads the root above the navigation bar and adds
 * MineFragment on first creation.
 */
package com.thin.app.mine

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.thin.app.R
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityMineBinding
import android.view.LayoutInflater

class MineActivity : BaseActivity<ActivityMineBinding>() {

    override fun inflateBinding(inflater: LayoutInflater): ActivityMineBinding =
        ActivityMineBinding.inflate(inflater)

    override fun getTitleBarConfig(): TitleBarConfig = TitleBarConfig(getString(R.string.home_tab_mine))

    override fun initView(savedInstanceState: Bundle?) {
        // Only the bottom padding changes, to the navigation bar height, so content stays clear of
        // it.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, navBottom)
            insets
        }
        // Forces an inset pass so the listener runs at least once.
        ViewCompat.requestApplyInsets(binding.root)
        // After recreation the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.mineContainer, MineFragment())
                .commitNow()
        }
    }
}
