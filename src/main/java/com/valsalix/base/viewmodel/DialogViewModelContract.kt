package com.valsalix.base.viewmodel

import com.valsalix.base.loading.LoadingDialog

/** A view model that exposes the loading dialog it shows. */
interface DialogViewModelContract : com.valsalix.base.contract.DialogViewModelContract {
    val dialog: LoadingDialog
}
