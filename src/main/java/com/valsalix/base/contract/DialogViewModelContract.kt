package com.valsalix.base.contract

interface DialogViewModelContract
