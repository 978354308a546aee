/*
 * Wraps the given activity's markEditorChanged as a no-argument function, and invoking it calls
 * that method on the bound receiver.
 */
package com.thin.app.diet

import kotlin.jvm.internal.FunctionReferenceImpl

private class MarkEditorChangedReference(
    activity: DietDiaryActivity
) : FunctionReferenceImpl(
    0, activity, DietDiaryActivity::class.java, "markEditorChanged", "markEditorChanged()V", 0
), () -> Unit {
    override fun invoke() {
        (receiver as DietDiaryActivity).markEditorChanged()
    }
}
