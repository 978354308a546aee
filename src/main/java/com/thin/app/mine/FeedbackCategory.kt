/*
 * Fixed set of feedback categories, each tied to a string resource that supplies its display
 * label.
 */
package com.thin.app.mine

import androidx.annotation.StringRes
import com.thin.app.R

enum class FeedbackCategory(@StringRes val labelRes: Int) {
    PRODUCT(R.string.feedback_category_product),
    BUG(R.string.feedback_category_bug),
    CONTENT(R.string.feedback_category_content),
    OTHER(R.string.feedback_category_other)
}
