/*
 * Main screen host: inflates activity_main into its binding, shows the binding's root, then runs
 * IllegalTextService.initData once for each creation of the activity.
 */
package com.valsalix.main

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.valsalix.code.util.IllegalTextService
import com.valsalix.main.databinding.ActivityMainBinding
import com.valsalix.main.databinding.ActivityMainBindingImpl

class MainActivity : FragmentActivity() {

    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No binding component is passed, and the inflated view has no parent yet.
        binding = ActivityMainBindingImpl(null, layoutInflater.inflate(R.layout.activity_main, null))
        setContentView(binding.root)
        IllegalTextService.initData()
    }
}
