/*
 * Fills the punishment screen from PunishmentVM: the punishment's title, reason, remarks and end
 * time, and the customer-service nickname and avatar, which Glide loads. The view model is built
 * with a loading dialog, bound as punishmentVm and observed, and only then asked for both loads.
 * The logout layout calls vm.logout(), and the logout answer clears the stored user and closes the
 * screen.
 */
package com.valsalix.main.punishment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.main.BindingVariables
import com.valsalix.main.R
import com.valsalix.main.databinding.ActivityPunishhmentBinding
import com.valsalix.main.databinding.ActivityPunishhmentBindingImpl

/** The account's punishment and the customer-service contact; the user can only log out. */
class PunishmentActivity : FragmentActivity() {

    lateinit var binding: ActivityPunishhmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPunishhmentBindingImpl(null, layoutInflater.inflate(R.layout.activity_punishhment, null))
        setContentView(binding.root)
        val vm = ViewModelProvider(this, PunishmentVM.Factory(application, LoadingDialog(this)))[PunishmentVM::class.java]
        binding.setVariable(BindingVariables.punishmentVm, vm)
        vm.punishmentBean.observe(this) {
            // A null punishment means there is nothing to show, so the screen closes.
            if (it == null) return@observe finish()
            binding.mainTextview2.text = it.title
            binding.mainTextview3.text = it.reason
            binding.mainTextview4.text = it.remarks
            binding.tvTimber.text = it.endTime
        }
        vm.customerService.observe(this) {
            binding.cutomerServiceNickname.text = it.nickname
            Glide.with(this).load(it.avatar).into(binding.cutomserServiceAvatar)
        }
        vm.logout.observe(this) {
            // The stored user_info is removed first, then the login-info service is told to
            // refresh, then the screen closes.
            MmkvHelper.mmkv.removeValueForKey("user_info")
            ARouter.getInstance().navigation(ILoginInfoService::class.java).refresh()
            finish()
        }
        binding.logout.setOnClickListener { vm.logout() }
        vm.loadData()
        vm.getCustomserService()
    }
}
