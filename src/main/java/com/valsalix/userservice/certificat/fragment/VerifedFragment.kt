package com.valsalix.userservice.certificat.fragment

import androidx.fragment.app.Fragment
import com.valsalix.bean.certification.CertificatIntBean

/** The verification step; it takes the filled form. */
class VerifedFragment : Fragment() {
    val bean: CertificatIntBean? get() = arguments?.getParcelable("bean")
}
