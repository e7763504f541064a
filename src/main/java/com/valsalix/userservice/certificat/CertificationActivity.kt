package com.valsalix.userservice.certificat

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.valsalix.userservice.R

/**
 * Hosts the certification graph (res/xml: this aapt has no navigation type): the form, then the verification step. The intent's extras
 * ("status", "type") are the form's arguments.
 */
class CertificationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.certification, intent.extras)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host).commit()
        }
    }
}
