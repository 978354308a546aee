/*
 * Fragment counterpart of the activity MVVM base. Inside the final onBindingReady, the view model
 * comes from initViewModel or from ViewModelProvider. The class ViewModelProvider needs is read by
 * reflection from the VM type argument. UI events are then collected through observeUiEvents, and
 * the view model is passed to onViewModelReady before initObserves and the other setup hooks run.
 */
package com.thin.app.core.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseMVVMFragment<VB : ViewBinding, VM : BaseViewModel> : BaseFragment<VB>() {

    lateinit var viewModel: VM
        private set

    final override fun onBindingReady(savedInstanceState: Bundle?) {
        super.onBindingReady(savedInstanceState)

        // ViewModelProvider(this) scopes the instance to this fragment, so it is reused across
        // view recreation while the fragment itself is retained.
        viewModel = initViewModel() ?: ViewModelProvider(this).get(resolveViewModelClass())

        // This runs inside onViewCreated, so viewLifecycleOwner is already available here.
        observeUiEvents(viewModel)

        onViewModelReady(viewModel, savedInstanceState)
    }

    protected open fun initViewModel(): VM? = null

    protected open fun onViewModelReady(viewModel: VM, savedInstanceState: Bundle?) = Unit

    /**
     * For class LoginFragment : BaseMVVMFragment<FragmentLoginBinding, LoginViewModel>(), the
     * matching ParameterizedType gives LoginViewModel at argument index 1. Unrelated parameterized
     * or plain superclasses are skipped by moving one level up each loop.
     */
    private fun resolveViewModelClass(): Class<VM> {
        var type: Type? = javaClass.genericSuperclass

        while (type != null) {
            when (type) {
                is ParameterizedType -> {
                    val raw = type.rawType as? Class<*>

                    if (raw == BaseMVVMFragment::class.java) {
                        val vmType = type.actualTypeArguments[1]

                        return when (vmType) {
                            is Class<*> -> vmType as Class<VM>
                            is ParameterizedType -> vmType.rawType as Class<VM>
                            else -> error("无法推断 ViewModel，请重写 initViewModel()")
                        }
                    }

                    type = raw?.genericSuperclass
                }

                is Class<*> -> type = type.genericSuperclass

                else -> type = null
            }
        }

        // Reached when the hierarchy ends at Object without meeting BaseMVVMFragment with type
        // arguments.
        error("无法推断 ViewModel，请重写 initViewModel()")
    }
}
