/*
 * Fills a plain list with each language's nativeName whenever LanguageSettingVm publishes its
 * languages. A tap saves that entry's languageCode to MMKV under select_language and closes the
 * screen.
 */
package com.valsalix.main.language

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.main.R

/** Lists the app's languages by native name; a pick becomes the selected language. */
class LanguageSettingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_setting)
        val listView = findViewById<ListView>(R.id.language_list)!!
        val vm = ViewModelProvider(this, LanguageSettingVm.Factory(application, LoadingDialog(this)))[
            LanguageSettingVm::class.java]
        vm.languages.observe(this) { list ->
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list.map { it.nativeName })
            // The listener is replaced on every emission, so position indexes the list now shown;
            // a tap on row 2, for example, saves list[2].languageCode.
            listView.setOnItemClickListener { _, _, position, _ ->
                MmkvHelper.mmkv.encode("select_language", list[position].languageCode)
                finish()
            }
        }
    }
}
