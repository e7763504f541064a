/*
 * Builds the NavDirections that move from the form to the verification step, carrying the filled
 * bean as a Parcelable under "bean", the key VerifedFragment reads back.
 */
package com.valsalix.userservice.certificat.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.valsalix.bean.certification.CertificatIntBean
import com.valsalix.userservice.R

/** The form's way out, as the safe-args plugin would write it. */
class CertificationInformationFragmentDirections private constructor() {
    companion object {
        fun actionCertificationInformationFragmentToVerifedFragment(bean: CertificatIntBean): NavDirections =
            object : NavDirections {
                // The action must belong to the current destination, or NavController rejects it.
                override fun getActionId() = R.id.action_certificationInformationFragment_to_verifedFragment
                override fun getArguments() = Bundle().apply { putParcelable("bean", bean) }
            }
    }
}
