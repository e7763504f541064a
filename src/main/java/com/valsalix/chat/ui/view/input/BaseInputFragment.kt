/*
 * Lets the chat's input panels get the logged-in user's service through ARouter; subclasses may
 * override that lookup.
 */
package com.valsalix.chat.ui.view.input

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.services.ILoginInfoService

/** Base of the chat's input panels. */
open class BaseInputFragment : Fragment() {

    protected open fun createLoginInfoService(): ILoginInfoService =
        ARouter.getInstance().navigation(ILoginInfoService::class.java)
}
