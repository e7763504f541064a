/*
 * Base screen whose onCreate does its setup in order. It registers with the default EventBus and
 * creates both loading dialogs. It then inflates the subclass's layout through data binding and
 * attaches the view model before init runs, so binding and viewmodel are ready inside init.
 * onDestroy unregisters and dismisses both dialogs before the framework teardown.
 */
package com.valsalix.base.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.valsalix.base.loading.LoadingDialog
import org.simple.eventbus.EventBus

/** A screen bound to its layout and view model; it receives EventBus events while it exists. */
abstract class MvvmBaseActivity<V : ViewDataBinding, VM : ViewModel> : FragmentActivity() {
    lateinit var binding: V
    lateinit var viewmodel: VM
    lateinit var dialog: LoadingDialog
    lateinit var dialog1: LoadingDialog

    abstract fun getLayoutId(): Int
    abstract fun getViewModel(): VM
    abstract fun getBindingVariable(): Int
    abstract fun init()
    abstract fun onRetryBtnClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        dialog = LoadingDialog(this)
        dialog1 = LoadingDialog(this)
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        viewmodel = getViewModel()
        // A variable id of 0 leaves the view model off the binding.
        if (getBindingVariable() != 0) binding.setVariable(getBindingVariable(), viewmodel)
        binding.lifecycleOwner = this
        init()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        dialog.dismiss()
        dialog1.dismiss()
        super.onDestroy()
    }
}
