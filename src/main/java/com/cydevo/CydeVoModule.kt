/*
 * Gives JavaScript two promise methods over androidx.biometric. canAuthenticate resolves whether a
 * chosen authenticator set is usable. requestBioAuth shows a BiometricPrompt on the current
 * FragmentActivity and settles the promise from its callback. Both check availability through
 * status(), which asks BiometricManager about the flags.
 */
package com.cydevo

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil

// Biometric authentication for JavaScript through androidx.biometric
class CydeVoModule(reactContext: ReactApplicationContext) : NativeCydeVoSpec(reactContext) {

  override fun canAuthenticate(biometricOnly: Boolean, promise: Promise) {
    // The flag runs the opposite way to requestBioAuth's: true here means strong biometrics only,
    // and false allows weak biometrics or the device credential.
    val authenticators = if (biometricOnly) BIOMETRIC_STRONG else BIOMETRIC_WEAK or DEVICE_CREDENTIAL
    promise.resolve(status(authenticators) == BiometricManager.BIOMETRIC_SUCCESS)
  }

  override fun requestBioAuth(title: String, subtitle: String, allowDeviceCredentials: Boolean, promise: Promise) {
    // If there is no current activity, or it is not a FragmentActivity, the promise rejects with
    // E_NO_ACTIVITY, since BiometricPrompt needs one.
    val activity = currentActivity as? FragmentActivity
        ?: return promise.reject(E_NO_ACTIVITY, "No current activity to show the biometric prompt on")
    val authenticators = if (allowDeviceCredentials) BIOMETRIC_WEAK or DEVICE_CREDENTIAL else BIOMETRIC_STRONG
    val status = status(authenticators)
    if (status != BiometricManager.BIOMETRIC_SUCCESS) {
      return promise.reject(E_UNAVAILABLE, "Biometric authentication is unavailable (status $status)")
    }
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle(title)
        .setSubtitle(subtitle)
        .setAllowedAuthenticators(authenticators)
        .apply { if (!allowDeviceCredentials) setNegativeButtonText(activity.getString(android.R.string.cancel)) }
        .build()
    // The prompt is built on the UI thread, and its callbacks run on the activity's main executor.
    UiThreadUtil.runOnUiThread {
      val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
          promise.resolve(true)
        }

        // Errors, including the user cancelling, reject with the numeric code as the code string.
        // A failed match alone leaves the prompt open and the promise pending.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
          promise.reject(errorCode.toString(), errString.toString())
        }
      }
      BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info)
    }
  }

  /**
   * Uses the application context, so canAuthenticate needs no activity.
   */
  private fun status(authenticators: Int) =
      BiometricManager.from(reactApplicationContext).canAuthenticate(authenticators)

  companion object {
    const val E_NO_ACTIVITY = "E_NO_ACTIVITY"
    const val E_UNAVAILABLE = "E_BIOMETRIC_UNAVAILABLE"
  }
}
