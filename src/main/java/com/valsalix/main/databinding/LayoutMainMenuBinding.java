/*
 * View binding for the main menu layout that holds the root ConstraintLayout and sixteen child
 * views as final fields. The static bind method looks up each required child by id under the given
 * root. If all of them are found, it builds the binding through the private constructor; the first
 * missing id aborts with a NullPointerException naming that resource. ActivityMainBindingImpl
 * calls bind on the included menu view, and getRoot hands back the root that was passed in.
 */
package com.valsalix.main.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valsalix.main.R;
import com.valsalix.widght.image.RoundedImageView;

public final class LayoutMainMenuBinding implements ViewBinding {

    /**
     * This is the same object as contentLayout, since both come from the view passed to bind.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView31;

    @NonNull
    public final ImageView imageView32;

    /**
     * This view is not found by id: bind uses the root view itself here.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final RoundedImageView profilePicture;

    @NonNull
    public final ConstraintLayout personalInfoLayout;

    @NonNull
    public final TextView aboutText;

    @NonNull
    public final TextView assetManagementText;

    @NonNull
    public final TextView certificatText;

    @NonNull
    public final TextView constellationStoryText;

    @NonNull
    public final TextView easyGoText;

    @NonNull
    public final TextView numberLabelText;

    @NonNull
    public final TextView numberText;

    @NonNull
    public final TextView oxText;

    @NonNull
    public final TextView personalInfoNameText;

    @NonNull
    public final TextView qrcodeText;

    @NonNull
    public final TextView scanText;

    /**
     * The constructor is private, so instances come only from bind, which passes a non-null view
     * for every parameter.
     */
    private LayoutMainMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView31,
                                  @NonNull ImageView imageView32, @NonNull ConstraintLayout contentLayout, @NonNull RoundedImageView profilePicture,
                                  @NonNull ConstraintLayout personalInfoLayout, @NonNull TextView aboutText,
                                  @NonNull TextView assetManagementText, @NonNull TextView certificatText,
                                  @NonNull TextView constellationStoryText, @NonNull TextView easyGoText,
                                  @NonNull TextView numberLabelText, @NonNull TextView numberText,
                                  @NonNull TextView oxText, @NonNull TextView personalInfoNameText,
                                  @NonNull TextView qrcodeText, @NonNull TextView scanText) {
        this.rootView = rootView;
        this.imageView31 = imageView31;
        this.imageView32 = imageView32;
        this.contentLayout = contentLayout;
        this.profilePicture = profilePicture;
        this.personalInfoLayout = personalInfoLayout;
        this.aboutText = aboutText;
        this.assetManagementText = assetManagementText;
        this.certificatText = certificatText;
        this.constellationStoryText = constellationStoryText;
        this.easyGoText = easyGoText;
        this.numberLabelText = numberLabelText;
        this.numberText = numberText;
        this.oxText = oxText;
        this.personalInfoNameText = personalInfoNameText;
        this.qrcodeText = qrcodeText;
        this.scanText = scanText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * findViewById searches rootView and its descendants, so the menu views may sit at any depth
     * below it.
     */
    @NonNull
    public static LayoutMainMenuBinding bind(@NonNull View rootView) {
        // Every required view is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // id always holds the last id tried, so a break out of this labeled block leaves it naming
        // the view that was missing.
        missingId: {
            id = R.id.imageView31;
            ImageView imageView31 = rootView.findViewById(id);
            if (imageView31 == null) {
                break missingId;
            }

            id = R.id.imageView32;
            ImageView imageView32 = rootView.findViewById(id);
            if (imageView32 == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout. This cast runs after the first two lookups but
            // before the rest, so a root of another type throws ClassCastException here rather
            // than the missing-view error.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // Example: if no view has service_img_profile_picture, id keeps that value, the break
            // skips to the error path below, and the message names this resource.
            id = R.id.service_img_profile_picture;
            RoundedImageView profilePicture = rootView.findViewById(id);
            if (profilePicture == null) {
                break missingId;
            }

            id = R.id.service_lay_personal_info;
            // The generic findViewById result is typed from the variable, so a view with this id
            // but of another class throws ClassCastException instead of breaking.
            ConstraintLayout personalInfoLayout = rootView.findViewById(id);
            if (personalInfoLayout == null) {
                break missingId;
            }

            id = R.id.service_tv_about;
            TextView aboutText = rootView.findViewById(id);
            if (aboutText == null) {
                break missingId;
            }

            id = R.id.service_tv_asset_management;
            TextView assetManagementText = rootView.findViewById(id);
            if (assetManagementText == null) {
                break missingId;
            }

            id = R.id.service_tv_certificat;
            TextView certificatText = rootView.findViewById(id);
            if (certificatText == null) {
                break missingId;
            }

            id = R.id.service_tv_constellation_story;
            TextView constellationStoryText = rootView.findViewById(id);
            if (constellationStoryText == null) {
                break missingId;
            }

            id = R.id.service_tv_easy_go;
            TextView easyGoText = rootView.findViewById(id);
            if (easyGoText == null) {
                break missingId;
            }

            id = R.id.service_tv_lbl_number;
            TextView numberLabelText = rootView.findViewById(id);
            if (numberLabelText == null) {
                break missingId;
            }

            id = R.id.service_tv_number;
            TextView numberText = rootView.findViewById(id);
            if (numberText == null) {
                break missingId;
            }

            id = R.id.service_tv_ox;
            TextView oxText = rootView.findViewById(id);
            if (oxText == null) {
                break missingId;
            }

            id = R.id.service_tv_personal_info_name;
            TextView personalInfoNameText = rootView.findViewById(id);
            if (personalInfoNameText == null) {
                break missingId;
            }

            id = R.id.service_tv_qrcode;
            TextView qrcodeText = rootView.findViewById(id);
            if (qrcodeText == null) {
                break missingId;
            }

            id = R.id.service_tv_scan;
            TextView scanText = rootView.findViewById(id);
            if (scanText == null) {
                break missingId;
            }

            // This is reached only when all fifteen lookups return non-null; rootView is cast
            // again to fill the private root field.
            return new LayoutMainMenuBinding((ConstraintLayout) rootView, imageView31, imageView32,
                    contentLayout, profilePicture, personalInfoLayout, aboutText, assetManagementText,
                    certificatText, constellationStoryText, easyGoText, numberLabelText, numberText,
                    oxText, personalInfoNameText, qrcodeText, scanText);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Any missing view leads here, so a caller gets an exception rather than a binding with
        // null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
