/*
 * Typed access to the splash layout: its one image view, ivSp, and a nullable SplashVm slot that a
 * subclass fills through setViewModel.
 */
package com.valsalix.main.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valsalix.main.SplashVm;

public abstract class ActivitySplashBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivSp;

    /**
     * Null until setViewModel stores one; SplashActivity binds its SplashVm with the splashVm id.
     */
    @Nullable
    protected SplashVm viewModel;

    protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivSp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivSp = ivSp;
    }

    public abstract void setViewModel(@Nullable SplashVm viewModel);
}
