/*
 * Drives the SDK screens built from screenConfiguration. TestHarnessActivity shows the form full
 * screen, and SDKActivity lists it as an item. The tests cover validation and saving into
 * ApiValues, titles, the dropdown dialog, OAuth returns through SDKActivity and BridgeActivity,
 * and reading activity results. descendants() flattens a view tree, so the tests can find widgets
 * by class or tag without knowing the layout.
 */
package com.obrelia.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.obrelia.sdk.di.KoinContext
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.BridgeActivity
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.ui.TestHarnessActivity
import com.obrelia.sdk.ui.createTestWidgetProvider
import com.obrelia.sdk.ui.setupTestKoin
import com.obrelia.util.widget.METextHolder
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A configuration as the server hands it: one form widget, shown full screen or as a list item. */
fun screenConfiguration(displayType: String) = """
{
  "label": "Enroll",
  "displayWidgets": [{"id": "main", "widgets": [{"id": "enroll", "displayType": "$displayType"}]}],
  "widgets": {
    "enroll": {
      "type": "CPTestWidget",
      "fieldGroups": [{"id": "bank", "fields": [
        [{"id": "accountNumber", "fieldType": "Input", "inputType": "Number",
          "validationRules": [{"type": "IsRequired", "errorLabel": "Enter the account number"}]}],
        [{"id": "holder", "fieldType": "Input", "inputType": "String"}],
        [{"id": "accountType", "fieldType": "DisplayAndEdit", "inputType": "Dropdown", "valueType": "Generic",
          "dropDownValues": {"fieldId": "accountType", "values": [{"id": "C"}, {"id": "S"}]}}]
      ]}],
      "buttons": [{"id": "next", "type": "Done"}]
    }
  },
  "localizedResources": [{"locale": "en-US", "strings": {
    "label": "Bank account",
    "main.enroll.label": "Add a bank account",
    "enroll.label": "Account details",
    "enroll.accountNumber.label": "Account number",
    "enroll.holder.label": "Account holder",
    "enroll.accountType.label": "Account type",
    "enroll.accountType.C.label": "Checking",
    "enroll.accountType.S.label": "Savings",
    "enroll.next.label": "Continue"
  }}]
}
"""

/**
 * Pre-order walk that lists the view itself first, then each child's subtree in child order. That
 * is why last() on BaseWidgetView gives the deepest, most recently added form.
 */
fun View.descendants(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

@RunWith(RobolectricTestRunner::class)
class SdkScreensTest {

    private lateinit var configurationManager: ConfigurationManager

    @Before
    fun startSdk() {
        setupTestKoin(RuntimeEnvironment.getApplication(), createTestWidgetProvider())
        configurationManager = KoinContext.koinApplication!!.koin.get()
        // ApiValues.apiValues is shared static state, so it is cleared to keep saved values from
        // leaking into other tests.
        ApiValues.apiValues.clear()
    }

    @Test
    fun testHarnessShowsWidgetValidatesAndSavesForm() {
        configurationManager.loadConfiguration(screenConfiguration("FullScreen"))
        val activity = Robolectric.buildActivity(TestHarnessActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val widget = activity.window.decorView.descendants().filterIsInstance<BaseWidgetView>().last()
        val fields = widget.descendants().filterIsInstance<METextHolder>()
        // Only the two typed inputs are METextHolder, and the dropdown field is not part of this
        // list.
        assertEquals(listOf("Account number", "Account holder"), fields.map { it.getLabelString() })

        val next = widget.descendants().filterIsInstance<AppButton>().first { it.tag == "nextButton" }
        assertEquals("Continue", next.text.toString())
        next.performClick()
        // An empty required field stops the save: the error label appears, and nothing is written
        // to ApiValues.
        assertEquals("Enter the account number", fields[0].materialEditText!!.error.toString())
        assertTrue(ApiValues.apiValues.isEmpty())

        fields[0].setText("12345678")
        fields[1].setText("Ada Lovelace")
        next.performClick()
        assertNull(fields[0].materialEditText!!.error)
        // A valid form saves each value under its field id, both in ApiValues and in the widget's
        // formData.
        assertEquals("12345678", ApiValues.apiValues["accountNumber"])
        assertEquals("Ada Lovelace", ApiValues.apiValues["holder"])
        assertEquals("Ada Lovelace", widget.formData["holder"])
    }

    @Test
    fun sdkActivityListsWidgetsOpensOneAndTakesOAuthReturn() {
        configurationManager.loadConfiguration(screenConfiguration("List"))
        val controller = Robolectric.buildActivity(SDKActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // The list screen is titled by the configuration's top-level label, and the opened widget
        // is titled by its enroll.label string.
        assertEquals("Bank account", activity.title.toString())
        val item = activity.findViewById<View>(com.obrelia.sdk.R.id.listItemClickableLayout)
        assertEquals("enroll", item.tag)
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Account details", activity.title.toString())
        assertTrue(activity.window.decorView.descendants().any { it is BaseWidgetView })

        var returned: String? = null
        activity.setOnOAuthListener(object : SDKActivity.OnOAuthListener {
            override fun onOAuthCompleted(url: String) { returned = url }
        })
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("cpsdk://bank.oauth?code=7")))
        assertEquals("cpsdk://bank.oauth?code=7", returned)
    }

    @Test
    fun bridgeActivityForwardsOnlyTheOAuthReturn() {
        val oauth = Robolectric.buildActivity(BridgeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("cpsdk://bank.oauth?code=7"))).setup().get()
        val forwarded = shadowOf(oauth).nextStartedActivity
        assertEquals(SDKActivity::class.java.name, forwarded.component!!.className)
        // BridgeActivity passes the OAuth URL on as the data of the intent that starts
        // SDKActivity, and finishes either way.
        assertEquals("cpsdk://bank.oauth?code=7", forwarded.dataString)
        assertTrue(oauth.isFinishing)

        val other = Robolectric.buildActivity(BridgeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/"))).setup().get()
        // A URL with any other scheme starts nothing.
        assertNull(shadowOf(other).nextStartedActivity)
        assertTrue(other.isFinishing)
    }

    @Test
    fun dropdownFieldOffersItsValuesInADialog() {
        configurationManager.loadConfiguration(screenConfiguration("FullScreen"))
        val activity = Robolectric.buildActivity(TestHarnessActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val widget = activity.window.decorView.descendants().filterIsInstance<BaseWidgetView>().last()
        // The dropdown is the first view that holds a valueTextView and has a click listener.
        val dropdown = widget.descendants().first { it.findViewById<View>(com.obrelia.sdk.R.id.valueTextView) != null && it.hasOnClickListeners() }
        dropdown.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The dialog shows the localized labels of the values C and S, not their ids.
        assertEquals(listOf("Checking", "Savings"), dialog.items!!.map { it.toString() })
    }

    @Test
    fun activityResultOfTheSdkScreens() {
        val ok = parseOnActivityResultInternal(1080, Activity.RESULT_OK, Intent().putExtra("RESULT", "{\"id\":1}"))
        assertEquals("{\"id\":1}", ok!!.result)
        val error = parseOnActivityResultInternal(1080, Activity.RESULT_OK, Intent().putExtra("ERROR", "e").putExtra("RESULT", "r"))
        // An ERROR extra takes priority over RESULT and comes back as the result.
        assertEquals("e", error!!.result)
        val cancelled = parseOnActivityResultInternal(1080, Activity.RESULT_CANCELED, null)
        assertEquals(SDKErrorCode.USER_CANCELLED, cancelled!!.error!!.code)
        // A request code other than 1080 yields null, as in the public parser.
        assertNull(parseOnActivityResultInternal(7, Activity.RESULT_OK, Intent().putExtra("RESULT", "r")))
    }
}
