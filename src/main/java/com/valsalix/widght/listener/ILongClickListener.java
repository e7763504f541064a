package com.valsalix.widght.listener;

import android.view.View;

import androidx.annotation.Nullable;

/** A long-click listener whose handler is {@link #onLongIClick}. */
public interface ILongClickListener extends View.OnLongClickListener {

    boolean onLongIClick(@Nullable View v);

    @Override
    default boolean onLongClick(View v) {
        return onLongIClick(v);
    }
}
