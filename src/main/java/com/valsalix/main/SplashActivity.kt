/*
 * Routes the app's start. It shows the splash layout with a SplashVm bound, then at once opens
 * either the region picker, flagged isFirst, or the main screen, and closes itself.
 */
package com.valsalix.main

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.main.databinding.ActivitySplashBindingImpl
import com.valsalix.main.region.RegionActivity

class SplashActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBindingImpl(null, layoutInflater.inflate(R.layout.activity_splash, null))
        setContentView(binding.root)
        binding.setVariable(BindingVariables.splashVm, ViewModelProvider(this)[SplashVm::class.java])
        // A first run (no sensitive-word list loaded yet) picks the region first.
        if (MmkvHelper.mmkv.decodeString("illegal_text_version") == null) {
            startActivity(Intent(this, RegionActivity::class.java).putExtra("isFirst", true))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Finishing takes the splash off the back stack, so Back on the next screen does not
        // return here.
        finish()
    }
}
