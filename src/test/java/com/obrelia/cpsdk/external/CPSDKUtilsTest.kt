/*
 * Checks two public helpers: turning an activity result into a parsed result or an error, and
 * looking up feature flags on a CPConfiguration.
 */
package com.obrelia.cpsdk.external

import android.app.Activity
import android.content.Intent
import com.obrelia.cpsdk.CPSDKErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CPSDKUtilsTest {
    @Test
    fun activityResultIsParsedIntoTheCallersResultOrError() {
        val ok = parseOnActivityResult(1080, Activity.RESULT_OK, Intent().putExtra("RESULT", """{"transactionStatus":"APPROVED","transactionStatusCode":0}"""))!!
        assertEquals("APPROVED", ok.result!!.transactionStatus)
        assertNull(ok.error)
        // A cancelled result carries no intent, and it still yields a USER_CANCELLED error instead
        // of null.
        assertEquals(CPSDKErrorCode.USER_CANCELLED, parseOnActivityResult(1080, Activity.RESULT_CANCELED, null)!!.error!!.code)
        val unreadable = parseOnActivityResult(1080, Activity.RESULT_OK, Intent().putExtra("RESULT", "not json"))!!
        // When the RESULT extra is not JSON, the error is UNKNOWN and its message is the raw extra
        // text.
        assertEquals(CPSDKErrorCode.UNKNOWN to "not json", unreadable.error!!.code to unreadable.error!!.message)
        // Any other request code, such as 7, yields null, so the result belongs to someone else.
        assertNull(parseOnActivityResult(7, Activity.RESULT_OK, Intent().putExtra("RESULT", "{}")))
    }

    @Test
    fun featureDefaultAppliesOnlyWithoutConfigurableFeatures() {
        val none = CPConfiguration(apiKey = "local-api-key", configId = "c")
        assertTrue(none.isFeatureEnabled("feature_pwmb_sandbox", true))
        val listed = none.copy(configurableFeatures = hashMapOf("feature_pwmb_sandbox" to true))
        assertTrue(listed.isFeatureEnabled("feature_pwmb_sandbox"))
        // Once any features are listed, a missing name is false, and the default no longer
        // applies.
        assertFalse(listed.isFeatureEnabled("other", true))
    }
}
