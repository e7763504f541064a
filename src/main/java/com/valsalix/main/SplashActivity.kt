package com.valsalix.main

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valsalix.main.databinding.ActivitySplashBindingImpl

class SplashActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBindingImpl(null, layoutInflater.inflate(R.layout.activity_splash, null))
        setContentView(binding.root)
        binding.setVariable(BindingVariables.splashVm, ViewModelProvider(this)[SplashVm::class.java])
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
