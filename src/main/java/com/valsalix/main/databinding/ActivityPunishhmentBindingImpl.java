/*
 * Binding for the punishment screen layout that resolves nineteen child views and the root but
 * writes no data into them. Ids are mapped to slots 1 to 19, mapBindings fills a 20-slot array
 * with the root ConstraintLayout in slot 0, and the private constructor passes the slots to the
 * base in the order of its parameters. A PunishmentVM can arrive through setVariable and is stored
 * by setViewModel. The dirty flags are set by invalidateAll and cleared by executeBindings.
 */
package com.valsalix.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsalix.main.BindingVariables;
import com.valsalix.main.R;
import com.valsalix.main.punishment.PunishmentVM;

public class ActivityPunishhmentBindingImpl extends ActivityPunishhmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * A value of -1 marks every bit dirty until the constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.status_bar_view, 1);
        sViewsWithIds.put(R.id.main_imageview, 2);
        sViewsWithIds.put(R.id.main_constraintlayout2, 3);
        sViewsWithIds.put(R.id.main_textview2, 4);
        sViewsWithIds.put(R.id.main_textview3, 5);
        sViewsWithIds.put(R.id.main_imageview2, 6);
        sViewsWithIds.put(R.id.main_imageview3, 7);
        sViewsWithIds.put(R.id.certificat_center, 8);
        sViewsWithIds.put(R.id.textView31, 9);
        sViewsWithIds.put(R.id.imageView27, 10);
        sViewsWithIds.put(R.id.logout, 11);
        sViewsWithIds.put(R.id.imageView28, 12);
        sViewsWithIds.put(R.id.tv_timber, 13);
        sViewsWithIds.put(R.id.main_textview4, 14);
        sViewsWithIds.put(R.id.cv_customer_service, 15);
        sViewsWithIds.put(R.id.imageView35, 16);
        sViewsWithIds.put(R.id.tv_customer_go, 17);
        sViewsWithIds.put(R.id.cutomser_service_avatar, 18);
        sViewsWithIds.put(R.id.cutomer_service_nickname, 19);
    }

    public ActivityPunishhmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 20 slots: the root plus the 19 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ActivityPunishhmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's order, not slot order: slot 8
        // (certificat_center) comes first and slot 19 second. Adding a view means updating the
        // table, the count and this list together.
        super(bindingComponent, root, 0, (androidx.constraintlayout.widget.ConstraintLayout) bindings[8], (android.widget.TextView) bindings[19], (com.valsalix.widght.image.RoundedImageView) bindings[18], (androidx.constraintlayout.widget.ConstraintLayout) bindings[15], (android.widget.ImageView) bindings[10], (android.widget.ImageView) bindings[12], (android.widget.ImageView) bindings[16], (androidx.constraintlayout.widget.ConstraintLayout) bindings[11], (androidx.constraintlayout.widget.ConstraintLayout) bindings[3], (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[6], (android.widget.ImageView) bindings[7], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[14], (android.view.View) bindings[1], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[17], (android.widget.TextView) bindings[13]);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings report true until executeBindings resets
            // it to 0.
            mDirtyFlags = 2L;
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
        // An id equal to BindingVariables.punishmentVm is cast and stored, and true is returned.
        // Any other id returns false. A value of another type throws ClassCastException at the
        // cast.
        if (BindingVariables.punishmentVm == variableId) {
            setViewModel((PunishmentVM) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PunishmentVM ViewModel) {
        // Only the field changes: no dirty flag is set and no rebind is requested, so this call
        // refreshes nothing on screen.
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so field changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }
}
