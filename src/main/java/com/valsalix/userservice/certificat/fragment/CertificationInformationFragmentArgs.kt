package com.valsalix.userservice.certificat.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

/** The form's arguments, as the safe-args plugin would write them: status 1 shows remarks; type 0 is the first kind. */
data class CertificationInformationFragmentArgs(val status: Int = 0, val type: Int = 0) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CertificationInformationFragmentArgs(bundle.getInt("status"), bundle.getInt("type"))
    }
}
