/*
 * An empty ViewModel, bound into the splash layout as splashVm.
 */
package com.valsalix.main

import androidx.lifecycle.ViewModel

class SplashVm : ViewModel()
