/*
 * Concrete binding for the main layout that resolves its views once and binds no data. A static
 * table gives four view ids their slots in the array that mapBindings fills, and the private
 * constructor casts those slots into the base fields, reading slot 0 as the drawer. Dirty flags
 * start at -1, the constructor's invalidateAll sets them to 1 and requests a rebind, and
 * executeBindings only clears them, so hasPendingBindings is true just until that first pass.
 */
package com.valsalix.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valsalix.main.R;
import com.valsalix.widght.viewpager.SmartViewPager;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers here must match the indices the constructor reads, e.g. floatingbar
        // goes to slot 4, which becomes floatingBar.
        sViewsWithIds.put(R.id.drawer_menu, 1);
        sViewsWithIds.put(R.id.view_page, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
        sViewsWithIds.put(R.id.floatingbar, 4);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 5 covers slot 0 for the root plus the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The menu slot goes through LayoutMainMenuBinding.bind only when a view was found there;
        // otherwise mainMenu is set to null.
        super(bindingComponent, root, 0, bindings[1] != null ? LayoutMainMenuBinding.bind((View) bindings[1]) : null, (ImageView) bindings[4], (DrawerLayout) bindings[0], (PageNavigationView) bindings[3], (SmartViewPager) bindings[2]);
        // The drawer's tag is cleared before setRootTag stores this binding on the root view.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to write into views here, so a pass only resets the flags to 0.
            mDirtyFlags = 0L;
        }
    }
}
