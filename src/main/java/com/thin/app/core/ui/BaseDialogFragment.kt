/*
 * DialogFragment base backed by ViewBinding. Subclasses supply inflateBinding and may override
 * initView and dialogConfig. The binding exists from onCreateView until onDestroyView, and reading
 * binding outside that span throws. dialogConfig is read in onCreate for cancelability and again
 * in onStart for size, gravity and dim, so it should return consistent values.
 */
package com.thin.app.core.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    private var _binding: VB? = null

    protected val binding: VB
        get() = requireNotNull(_binding)

    protected open fun dialogConfig(): DialogConfig = DialogConfig()

    protected abstract fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = dialogConfig().cancelable
    }

    /**
     * Made final so the binding is always set before onViewCreated calls initView.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = inflateBinding(inflater, container)
        return requireNotNull(_binding).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
    }

    /**
     * The dialog and its window exist by onStart, so the layout and dim settings are applied here.
     */
    override fun onStart() {
        super.onStart()
        val config = dialogConfig()
        dialog?.window?.apply {
            setLayout(config.width, config.height)
            setGravity(config.gravity)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply {
                dimAmount = config.dimAmount
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment does not hold the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    protected open fun initView(savedInstanceState: Bundle?) = Unit

    /**
     * The defaults give a full-width dialog with content height, centred, with 32% dim behind it,
     * that can be cancelled.
     */
    data class DialogConfig(
        val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        val gravity: Int = Gravity.CENTER,
        val dimAmount: Float = 0.32f,
        val cancelable: Boolean = true
    )
}
