/*
 * mapBindings walks the inflated layout into an 8-slot array, and the private constructor casts
 * each slot into its final view field. With no variables and no observables, every ViewDataBinding
 * hook is a no-op: there is nothing to invalidate, nothing pending and nothing to execute.
 */
package com.valsalix.moment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalix.moment.R;
import com.valsalix.widght.ToolbarWidget;

/** Binds activity_publish_dynamic: the tagged root (parent) in slot 0, the views by id; no variables. */
public class ActivityPublishDynamicBinding extends ViewDataBinding {

    /**
     * Maps each layout id to its slot in the bindings array; slots 1 to 7 follow the field order,
     * and slot 0 holds the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.status_bar_view, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.et_content, 3);
        sViewsWithIds.put(R.id.tv_count, 4);
        sViewsWithIds.put(R.id.tv_sensitive_tip, 5);
        sViewsWithIds.put(R.id.rv_photos, 6);
        sViewsWithIds.put(R.id.btn_publish, 7);
    }

    @NonNull public final View parent;
    @NonNull public final View statusBarView;
    @NonNull public final ToolbarWidget toolbar;
    @NonNull public final EditText etContent;
    @NonNull public final TextView tvCount;
    @NonNull public final TextView tvSensitiveTip;
    @NonNull public final RecyclerView rvPhotos;
    @NonNull public final TextView btnPublish;

    public ActivityPublishDynamicBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count: seven mapped ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ActivityPublishDynamicBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: this binding observes nothing.
        super(bindingComponent, root, 0);
        parent = (View) bindings[0];
        statusBarView = (View) bindings[1];
        toolbar = (ToolbarWidget) bindings[2];
        etContent = (EditText) bindings[3];
        tvCount = (TextView) bindings[4];
        tvSensitiveTip = (TextView) bindings[5];
        rvPhotos = (RecyclerView) bindings[6];
        btnPublish = (TextView) bindings[7];
        // Clearing the root's layout tag and then calling setRootTag records this binding on the
        // root view.
        parent.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
