/*
 * Robolectric tests that drive the CydeVo module through Host commands. The shadow
 * BiometricManager decides whether biometrics can authenticate. Each test reads back only the
 * answer lines Host records for CydeVo calls.
 */
package com.cydevo

import android.hardware.biometrics.BiometricManager
import android.os.Handler
import android.os.Looper
import com.dorvovio.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class CydeVoTest {
    private val host = Host.boot {}

    /**
     * Sets what the shadow BiometricManager returns from canAuthenticate, so a test can switch
     * enrolment between two calls.
     */
    private fun enrolled(yes: Boolean) =
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(yes)

    /**
     * Keeps only lines that start with "CydeVo.", dropping everything else Host records.
     */
    private fun answers() = host.lines.filter { it.startsWith("CydeVo.") }

    @Test
    fun canAuthenticateFollowsEnrolment() {
        enrolled(false)
        host.run("CydeVo.canAuthenticate true")
        enrolled(true)
        host.run("CydeVo.canAuthenticate true")
        assertEquals(listOf("CydeVo.canAuthenticate → resolve false", "CydeVo.canAuthenticate → resolve true"), answers())
    }

    @Test
    fun requestBioAuthResolvesWhenThePromptSucceeds() {
        enrolled(true)
        val main = Handler(Looper.getMainLooper())
        // Polls on the main looper. If no prompt is showing yet, the function reposts itself, so
        // success is delivered only once requestBioAuth has put its prompt up.
        fun succeed() {
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            else main.post(::succeed)
        }
        // Queued before the command runs, so the polling is already waiting on the main looper
        // when the module shows its prompt.
        main.post(::succeed)
        host.run("CydeVo.requestBioAuth \"Sign in\" \"Confirm it is you\" false")
        assertEquals(listOf("CydeVo.requestBioAuth → resolve true"), answers())
    }

    @Test
    fun requestBioAuthRejectsWithoutEnrolledBiometrics() {
        enrolled(false)
        host.run("CydeVo.requestBioAuth \"Sign in\" \"Confirm it is you\" true")
        // single() also requires exactly one answer; only the rejection code before the colon is
        // pinned, not the message after it.
        assertTrue(answers().single().startsWith("CydeVo.requestBioAuth → reject E_BIOMETRIC_UNAVAILABLE:"))
    }
}
