/*
 * Binds the hold-to-talk panel's layout by hand. The constructor finds the push-to-talk button,
 * the two image buttons and the wave view by id and keeps them in public fields for the fragment
 * to use. The binding has no variables or observed fields, so every hook answers false or does
 * nothing, and setting a variable or executing bindings changes no view.
 */
package com.valsalix.chat.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsalix.chat.R;
import com.valsalix.chat.ui.view.input.AudioWaveView;

/** Binding of im_fragment_temporary_cabinet, the hold-to-talk panel; it has no variables. */
public class ImFragmentTemporaryCabinetBinding extends ViewDataBinding {

    @NonNull
    public final Button btnPtt;

    @NonNull
    public final ImageButton ibQuanyi;

    @NonNull
    public final ImageButton ibGift;

    @NonNull
    public final AudioWaveView cavAudioView;

    public ImFragmentTemporaryCabinetBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 0 tells ViewDataBinding that no observable fields are tracked, which matches
        // onFieldChange always answering false.
        super(component, root, 0);
        btnPtt = root.findViewById(R.id.btn_ptt);
        ibQuanyi = root.findViewById(R.id.ib_quanyi);
        ibGift = root.findViewById(R.id.ib_gift);
        cavAudioView = root.findViewById(R.id.cav_audio_view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
