/*
 * Lists regions by showName from RegionVm and reacts to two status LiveData. networkStatus 1 shows
 * a retry view; illagelStatus 1 opens the main screen, and 2 shows a load-failure toast. A tap
 * goes to pick, whose behaviour depends on the isFirst extra, read once in onCreate.
 */
package com.valsalix.main.region

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.utils.toast.ToastUtil
import com.valsalix.bean.region.RegionBean
import com.valsalix.main.MainActivity
import com.valsalix.main.R
import com.valsalix.userservice.certificat.fragment.CertificationInformationFragment
import org.simple.eventbus.EventBus

/**
 * The region picker. On the first run (isFirst) a pick loads that country's sensitive words and
 * goes on to the main screen; otherwise the pick goes back to the screen that asked for it.
 */
@Route(path = "/main/region")
class RegionActivity : FragmentActivity() {

    lateinit var vm: RegionVm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region)
        val isFirst = intent.getBooleanExtra("isFirst", false)
        vm = ViewModelProvider(this, RegionVm.Factory(application, LoadingDialog(this)))[RegionVm::class.java]
        val listView = findViewById<ListView>(R.id.region_list)!!
        val retry = findViewById<View>(R.id.region_retry)!!
        vm.list.observe(this) { list ->
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list.map { it.showName })
            // The listener is reset with each new list, so position maps to the list on screen.
            listView.setOnItemClickListener { _, _, position, _ -> pick(list[position], isFirst) }
        }
        vm.networkStatus.observe(this) { retry.visibility = if (it == 1) View.VISIBLE else View.GONE }
        retry.setOnClickListener {
            // The retry view hides itself before RegionVm is asked for the data again; a new
            // networkStatus of 1 shows it again.
            retry.visibility = View.GONE
            vm.getData()
        }
        vm.illagelStatus.observe(this) {
            if (it == 1) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else if (it == 2) {
                ToastUtil.toastShortMessage(R.string.res_load_failed)
            }
        }
    }

    private fun pick(bean: RegionBean, isFirst: Boolean) {
        // On the first run this screen does not finish here; it stays until illagelStatus reports
        // 1 or 2.
        if (isFirst) return vm.getIllegalTextLevel(bean)
        // Other screens receive the pick as a Country event tagged country, built from
        // countryCode, showName and enName.
        EventBus.getDefault().post(CertificationInformationFragment.Country(bean.countryCode, bean.showName, bean.enName), "country")
        finish()
    }
}
