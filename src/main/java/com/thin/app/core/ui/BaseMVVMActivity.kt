/*
 * Adds a view model to BaseActivity. When the binding is ready, it takes the instance from
 * initViewModel or, if that returns null, obtains one from ViewModelProvider. In that case the
 * class comes from the VM type argument of the subclass's generic superclass. The view model's UI
 * events are then wired up, and onViewModelReady receives it.
 */
package com.thin.app.core.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseMVVMActivity<VB : ViewBinding, VM : BaseViewModel> : BaseActivity<VB>() {

    lateinit var viewModel: VM
        private set

    final override fun onBindingReady(savedInstanceState: Bundle?) {
        super.onBindingReady(savedInstanceState)
        // ViewModelProvider(this) returns the instance already scoped to this activity if one
        // exists, so the same view model survives configuration changes.
        viewModel = initViewModel() ?: ViewModelProvider(this).get(resolveViewModelClass())
        observeUiEvents(viewModel)
        onViewModelReady(viewModel, savedInstanceState)
    }

    protected open fun initViewModel(): VM? = null

    protected open fun onViewModelReady(viewModel: VM, savedInstanceState: Bundle?) = Unit

    /**
     * For class MainActivity : BaseMVVMActivity<ActivityMainBinding, MainViewModel>(), the first
     * genericSuperclass already matches and index 1 yields MainViewModel. Non-generic intermediate
     * classes are walked through via their genericSuperclass.
     */
    private fun resolveViewModelClass(): Class<VM> {
        var type: Type? = javaClass.genericSuperclass

        while (type != null) {
            when (type) {
                is ParameterizedType -> {
                    val raw = type.rawType as? Class<*>

                    if (raw == BaseMVVMActivity::class.java) {
                        val vmType = type.actualTypeArguments[1]

                        // If VM is still a type variable, for instance passed through an
                        // intermediate generic class, it is neither Class nor ParameterizedType,
                        // and the subclass has to override initViewModel.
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

        error("无法推断 ViewModel，请重写 initViewModel()")
    }
}
