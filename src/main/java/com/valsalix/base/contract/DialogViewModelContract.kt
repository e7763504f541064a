package com.valsalix.base.contract

/** Marks a view model that shows the screen's loading dialog while it loads. */
interface DialogViewModelContract
