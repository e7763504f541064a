/*
 * Abstract data-binding type for the main screen that exposes five views as public final fields:
 * the included menu binding, a floating image, the drawer, a bottom tab strip and a pager. A
 * subclass supplies the views through the protected constructor, which first hands the binding
 * component, root view and local field count to ViewDataBinding.
 */
package com.valsalix.main.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valsalix.widght.viewpager.SmartViewPager;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

public abstract class ActivityMainBinding extends ViewDataBinding {

    @NonNull
    public final LayoutMainMenuBinding mainMenu;

    @NonNull
    public final ImageView floatingBar;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final PageNavigationView tabLayout;

    @NonNull
    public final SmartViewPager viewPager;

    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  LayoutMainMenuBinding mainMenu, ImageView floatingBar, DrawerLayout drawerLayout, PageNavigationView tabLayout,
                                  SmartViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        // The fields are final, so each view stays fixed for the whole life of the binding.
        this.mainMenu = mainMenu;
        this.floatingBar = floatingBar;
        this.drawerLayout = drawerLayout;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
