/*
 * Base fragment that binds its layout in onCreateView, then gets its view model and calls init in
 * onViewCreated. It holds an EventBus registration and a loading dialog from onCreate to
 * onDestroy. setLoadSir adds a hidden, full-size TextView to the content view's parent.
 * showContent and showFailure then switch which of the two is visible, and tapping the failure
 * text calls onRetryBtnClick.
 */
package com.valsalix.base.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.code.R
import org.simple.eventbus.EventBus

/**
 * A fragment bound to its layout and view model, subscribed to the event bus while it lives. The
 * view given to setLoadSir gives way to a failure message whose tap calls onRetryBtnClick.
 */
abstract class MvvmBaseFragment<V : ViewDataBinding, VM : ViewModel> : Fragment() {

    lateinit var viewDataBinding: V
    lateinit var viewModel: VM
    lateinit var dialog: LoadingDialog
    /**
     * Both stay null until setLoadSir runs, so showContent and showFailure change nothing before
     * then.
     */
    private var content: View? = null
    private var failure: TextView? = null

    abstract fun getLayoutId(): Int
    abstract fun getViewmodel(): VM
    abstract fun init()
    abstract fun onRetryBtnClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        dialog = LoadingDialog(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        viewDataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = getViewmodel()
        init()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        dialog.dismiss()
        super.onDestroy()
    }

    fun setLoadSir(target: View) {
        content = target
        failure = TextView(target.context).apply {
            gravity = Gravity.CENTER
            visibility = View.GONE
            setOnClickListener { onRetryBtnClick() }
        }
        (target.parent as ViewGroup).addView(failure, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    fun showContent() {
        content?.visibility = View.VISIBLE
        failure?.visibility = View.GONE
    }

    fun showFailure(msg: String?) {
        content?.visibility = View.GONE
        // A null message falls back to the res_load_failed string.
        failure?.text = msg ?: getString(R.string.res_load_failed)
        failure?.visibility = View.VISIBLE
    }
}
