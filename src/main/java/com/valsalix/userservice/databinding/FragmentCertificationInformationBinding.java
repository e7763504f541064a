/*
 * Exposes the certification form's views as final fields, each found by id once in the
 * constructor. The layout binds no variables, so every data-binding hook does nothing or answers
 * false. A view missing from the inflated layout leaves its field null.
 */
package com.valsalix.userservice.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsalix.userservice.R;
import com.valsalix.widght.ToolbarWidget;
import com.valsalix.widght.swipecaptcha.SwipeCaptchaView;

/** The certification form's views by id; the layout has no variables. */
public class FragmentCertificationInformationBinding extends ViewDataBinding {

    /**
     * parent holds the root view itself, not the root's parent.
     */
    public final View parent, statusBarView, contentLayout, remarksLayout, captchaLayout, captchaClose;
    public final ToolbarWidget toolbar;
    public final TextView remarksText, countryText, phoneText, serviceTextview75, serviceTextview77,
            firstOptionText, secondOptionText;
    public final EditText idCardEdit, nameEdit, schoolEdit, majorEdit, familyAddressEdit, companyAddressEdit,
            companyEdit, positionEdit, emailEdit, miBiEdit, jiAdressEdit;
    public final SwipeCaptchaView swipeCaptchaView;
    public final SeekBar captchaSeekBar;

    public FragmentCertificationInformationBinding(DataBindingComponent component, View root) {
        // The 0 is the count of observed local fields; there are none, so onFieldChange is never
        // given one.
        super(component, root, 0);
        parent = root;
        statusBarView = root.findViewById(R.id.status_bar_view);
        contentLayout = root.findViewById(R.id.content_layout);
        remarksLayout = root.findViewById(R.id.remarks_layout);
        captchaLayout = root.findViewById(R.id.captcha_layout);
        captchaClose = root.findViewById(R.id.captcha_close);
        toolbar = root.findViewById(R.id.toolbar);
        remarksText = root.findViewById(R.id.remarks_text);
        countryText = root.findViewById(R.id.country_text);
        phoneText = root.findViewById(R.id.phone_text);
        serviceTextview75 = root.findViewById(R.id.service_textview75);
        serviceTextview77 = root.findViewById(R.id.service_textview77);
        firstOptionText = root.findViewById(R.id.first_option_text);
        secondOptionText = root.findViewById(R.id.second_option_text);
        idCardEdit = root.findViewById(R.id.id_card_edit);
        nameEdit = root.findViewById(R.id.name_edit);
        schoolEdit = root.findViewById(R.id.school_edit);
        majorEdit = root.findViewById(R.id.major_edit);
        familyAddressEdit = root.findViewById(R.id.family_address_edit);
        companyAddressEdit = root.findViewById(R.id.company_address_edit);
        companyEdit = root.findViewById(R.id.company_edit);
        positionEdit = root.findViewById(R.id.position_edit);
        emailEdit = root.findViewById(R.id.email_edit);
        miBiEdit = root.findViewById(R.id.mi_bi_edit);
        jiAdressEdit = root.findViewById(R.id.ji_adress_edit);
        swipeCaptchaView = root.findViewById(R.id.swipe_captcha_view);
        captchaSeekBar = root.findViewById(R.id.captcha_seek_bar);
        // The layout's own tag is cleared first; setRootTag then ties this binding to the root so
        // it can be looked up from that view.
        root.setTag(null);
        setRootTag(root);
    }

    /**
     * No bound expressions, so there is nothing to mark dirty.
     */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending, so executePendingBindings finds no work.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // false tells the caller that this layout uses no variable, whatever the id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never called with a field, since none are observed.
        return false;
    }

    /**
     * Runs on each executePendingBindings and writes nothing to the views.
     */
    @Override
    protected void executeBindings() {
    }
}
