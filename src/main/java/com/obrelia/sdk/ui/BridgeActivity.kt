package com.obrelia.sdk.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrelia.util.utils.FDLogger

class BridgeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: String? = intent?.action
        val data: Uri? = intent?.data
        FDLogger.d(
            "TEMP_DEBUG",
            "BridgeActivity action = $action"
        )
        // Query and fragment are left out of the log, they may carry the OAuth response
        FDLogger.d(
            "TEMP_DEBUG",
            "BridgeActivity data = ${data?.buildUpon()?.clearQuery()?.fragment(null)?.build()}"
        )
        data?.takeIf { it.toString().startsWith("cpsdk://bank.oauth", ignoreCase = true) }
            ?.also {
                val intent = Intent(action, data, this, SDKActivity::class.java)
                // With CLEAR_TOP and SINGLE_TOP, an existing SDKActivity is brought forward with
                // onNewIntent and the activities above it are closed.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        // Runs whether or not the link matched, so this activity never stays open.
        finish()
    }
}
