/*
 * Binds AgreementVM's data to a single TextView; the factory receives the application, a loading
 * dialog tied to this activity, and the type.
 */
package com.valsalix.main.agreement

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.main.R

/** Shows the agreement of the extra "type": the stored text, then the server's. */
class AgreementActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        val text = findViewById<TextView>(R.id.agreement_text)!!
        // A missing type extra becomes an empty string.
        val factory = AgreementVM.Factory(application, LoadingDialog(this), intent.getStringExtra("type") ?: "")
        // A null item leaves the text empty.
        ViewModelProvider(this, factory)[AgreementVM::class.java].data.observe(this) { text.text = it?.content }
    }
}
