/*
 * Holds typed references to the punishment screen's views and a slot for its PunishmentVM. A
 * subclass passes every view to the protected constructor, which stores each in a final field, and
 * it implements setViewModel. PunishmentActivity writes the punishment's title, reason, remarks
 * and end time into mainTextview2, mainTextview3, mainTextview4 and tvTimber. It puts the
 * customer-service nickname into cutomerServiceNickname and the avatar, through Glide, into
 * cutomserServiceAvatar, and it hooks the logout layout to vm.logout().
 */
package com.valsalix.main.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valsalix.main.punishment.PunishmentVM;
import com.valsalix.widght.image.RoundedImageView;

public abstract class ActivityPunishhmentBinding extends ViewDataBinding {

    @NonNull public final ConstraintLayout certificatCenter;
    @NonNull public final TextView cutomerServiceNickname;
    @NonNull public final RoundedImageView cutomserServiceAvatar;
    @NonNull public final ConstraintLayout cvCustomerService;
    @NonNull public final ImageView imageView27;
    @NonNull public final ImageView imageView28;
    @NonNull public final ImageView imageView35;
    @NonNull public final ConstraintLayout logout;
    @NonNull public final ConstraintLayout mainConstraintlayout2;
    @NonNull public final ImageView mainImageview;
    @NonNull public final ImageView mainImageview2;
    @NonNull public final ImageView mainImageview3;
    @NonNull public final TextView mainTextview2;
    @NonNull public final TextView mainTextview3;
    @NonNull public final TextView mainTextview4;
    @NonNull public final View statusBarView;
    @NonNull public final TextView textView31;
    @NonNull public final TextView tvCustomerGo;
    @NonNull public final TextView tvTimber;

    /**
     * Null until setViewModel stores one; PunishmentActivity hands over its PunishmentVM through
     * setVariable with the punishmentVm id.
     */
    @Nullable
    protected PunishmentVM viewModel;

    protected ActivityPunishhmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout certificatCenter, TextView cutomerServiceNickname, RoundedImageView cutomserServiceAvatar,
            ConstraintLayout cvCustomerService, ImageView imageView27, ImageView imageView28, ImageView imageView35,
            ConstraintLayout logout, ConstraintLayout mainConstraintlayout2, ImageView mainImageview,
            ImageView mainImageview2, ImageView mainImageview3, TextView mainTextview2, TextView mainTextview3,
            TextView mainTextview4, View statusBarView, TextView textView31, TextView tvCustomerGo, TextView tvTimber) {
        // _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks;
        // each view is assigned once here and stays fixed, as the fields are final.
        super(_bindingComponent, _root, _localFieldCount);
        this.certificatCenter = certificatCenter;
        this.cutomerServiceNickname = cutomerServiceNickname;
        this.cutomserServiceAvatar = cutomserServiceAvatar;
        this.cvCustomerService = cvCustomerService;
        this.imageView27 = imageView27;
        this.imageView28 = imageView28;
        this.imageView35 = imageView35;
        this.logout = logout;
        this.mainConstraintlayout2 = mainConstraintlayout2;
        this.mainImageview = mainImageview;
        this.mainImageview2 = mainImageview2;
        this.mainImageview3 = mainImageview3;
        this.mainTextview2 = mainTextview2;
        this.mainTextview3 = mainTextview3;
        this.mainTextview4 = mainTextview4;
        this.statusBarView = statusBarView;
        this.textView31 = textView31;
        this.tvCustomerGo = tvCustomerGo;
        this.tvTimber = tvTimber;
    }

    /**
     * Implemented by the subclass; the argument may be null.
     */
    public abstract void setViewModel(@Nullable PunishmentVM viewModel);
}
