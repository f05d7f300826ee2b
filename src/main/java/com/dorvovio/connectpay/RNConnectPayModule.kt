/*
 * Bridges JavaScript to the ConnectPay SDK: setupSdk builds a CPSDK from the options, matches
 * configId against the dev and prod ids to choose one SDK call, and starts the returned workflow
 * on the current AppCompatActivity. The JS callback from setupSdk waits in connectPayCallback
 * until a setup error, an unsupported configId or a result in onActivityResult reports to it, and
 * each of those paths clears it afterwards. checkSessionInterrupted works separately, on a flag in
 * shared preferences.
 */
package com.dorvovio.connectpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.obrelia.cpsdk.external.ACHConfiguration
import com.obrelia.cpsdk.external.AccountValidationRequest
import com.obrelia.cpsdk.external.BothEnrollment
import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CPSDK
import com.obrelia.cpsdk.external.CPSDKError
import com.obrelia.cpsdk.external.CloseAccount
import com.obrelia.cpsdk.external.CloseAccountRequest
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.EnrollmentRequest
import com.obrelia.cpsdk.external.Environment
import com.obrelia.cpsdk.external.ManualDeposit
import com.obrelia.cpsdk.external.ManualEnrollment
import com.obrelia.cpsdk.external.PWMBEnrollment
import com.obrelia.cpsdk.external.UpdateEnrollment
import com.obrelia.cpsdk.external.Workflow
import com.google.gson.Gson

/**
 * onActivityResult treats this request code as ConnectPay's; results under other codes still count
 * when they carry a NONCE, componentDelta or errorMessage extra.
 */
const val CONNECTPAY_SDK_REQUEST_CODE = 1080
private const val TAG = "RNConnectPayModule"

class RNConnectPayModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext),
  ActivityEventListener {
  /**
   * Callback of the latest setupSdk call; a second call before a report replaces it. React Native
   * callbacks allow a single invocation, which is why every reporting path sets this back to null.
   */
  private var connectPayCallback: Callback? = null

  init {
    // Register this module to receive activity result events.
    reactContext.addActivityEventListener(this)
  }

  /**
   * A missing sessionInterrupted key reads as false, and a true flag is removed, so two calls in a
   * row return true then false; apply writes in the background and the callback does not wait for
   * it.
   */
  @ReactMethod
  fun checkSessionInterrupted(callback: Callback) {
    val sharedPreferences =
      reactApplicationContext.getSharedPreferences("ConnectPayGuard", Context.MODE_PRIVATE)
    val interrupted = sharedPreferences.getBoolean("sessionInterrupted", false)
    if (interrupted) {
      sharedPreferences.edit().remove("sessionInterrupted").apply()
    }
    callback.invoke(interrupted)
  }

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun setupSdk(options: ReadableMap, callback: Callback) {
    val currentActivityBase = reactApplicationContext.currentActivity
    // The safe cast sends a non-AppCompat activity down the same path as no activity; that error
    // goes straight to callback and nothing is stored, so a later activity result cannot reach it.
    val currentActivity = currentActivityBase as? AppCompatActivity
    if (currentActivity == null) {
      callback.invoke(Arguments.createMap().apply { putString("message", "Activity is null") })
      return
    }
    val activity = currentActivity // Use as AppCompatActivity directly
    // Store callback to be used in onActivityResult
    this.connectPayCallback = callback

    val application = currentActivity!!.application
    val gson = Gson()

    // Extract options from ReadableMap

    val environmentString = options.getString("environment")!!
    // Only the exact string production selects PROD; any other value, such as Production or
    // staging, selects CAT, which also switches the sandbox feature on below.
    val environment =
      if (environmentString == "production") Environment.PROD else Environment.CAT

    // Like environment above, apiKey, fdCustomerId, encryptionKey, accessToken and configId must
    // be non-null; a null one throws NullPointerException at its !!.
    val apiKey = options.getString("apiKey")!!
    val fdCustomerId = options.getString("fdCustomerId")!!
    val encryptionKey = options.getString("encryptionKey")!!
    val accessToken =
      options.getString("accessToken")!! // accessToken needed for ACHConfiguration

    val configId = options.getString("configId")!!
    val fdAccountId = options.getString("fdAccountId") ?: "" // Default to empty string if null
    options.getString("deepLinkPath") // Read but not used below
  Log.d("ConnectPayDebug", "configId: $configId")

    // Initialize SDK
    val achConfiguration =
      ACHConfiguration(
        clientId = apiKey,
        communityId = "", // Use empty string or actual value if available
        reportingGroupId = "", // Use empty string or actual value if available
        merchantServicesToken = accessToken,
      )

    // apiKey serves as both the SDK key and the ACH clientId, and accessToken as both
    // merchantServicesToken and the CPConfiguration tokenId; SDK logging is on in every
    // environment.
    val cpsdk =
      CPSDK(
        apiKey = apiKey,
        environment = environment,
        application = application,
        loggingEnabled = true,
        achConfiguration = achConfiguration,
      )
    // The flag is set as soon as the CPSDK object exists, before any workflow call, so it is true
    // even when configId proves unsupported or the SDK later reports an error.
    ConnectPaySDKState.markInitialized()


    val extraParamsForCPConfiguration =
      hashMapOf(
        "feature_pwmb_sandbox" to (environment != Environment.PROD),
      ) // This is the Map<String, Boolean> for CPConfiguration

    // deepLinkPath is always /whitelabelapp whatever the options hold, and fdAccountID may be an
    // empty string.
    val configuration =
      CPConfiguration(
        configId = configId, // Direct property
        fdCustomerId = fdCustomerId,
        tokenId = accessToken,
        publicKey = encryptionKey,
        apiKey = apiKey,
        deepLinkPath = "/whitelabelapp",
        fdAccountID = fdAccountId,
        configurableFeatures = extraParamsForCPConfiguration,
      )

    // Shared error route: every branch below passes its SDK call a typed callback whose onError
    // forwards here, so all setup errors reach JS as one code-and-message map and clear the stored
    // callback.
    val configurationCallback =
      object : ConfigurationCallback<Workflow> {
        override fun onSuccess(workflow: Workflow) {
          workflow.start(activity)
          Log.d(
            "RNConnectPayModule",
            "Workflow started successfully for configId: $configId",
          )
        }

        override fun onError(error: CPSDKError) {
          // Use the existing conversion function
          val errorMap = convertCPSDKErrorToWritableMap(error)
          // Clearing after invoking keeps a later onActivityResult from calling the same callback
          // again.
          connectPayCallback?.invoke(errorMap)
          connectPayCallback = null // Clear callback
          Log.e(
            "RNConnectPayModule",
            "SDK Initialization/Workflow setup error for configId: $configId, Message: ${error.message}",
          )
        }
      }

    // Convert ReadableMap to HashMap<String, Any> for JSON serialization into the request objects
    val extraParamsHashMap: HashMap<String, Any> = convertReadableMapToHashMap(options)
      // The whole options map, apiKey and tokens included, is the JSON each branch parses into its
      // request type; Gson ignores keys with no matching field, and numbers arrive as doubles,
      // e.g. 12 is written 12.0.
      val jsonExtraParams = gson.toJson(extraParamsHashMap)
          // Ids must match exactly, and each branch lists both the dev and the prod id of a
          // workflow, so a dev id sent with environment production still runs that workflow
          // against PROD.
          when (
        configId
      ) {
        // In this and each later branch, onSuccess starts the returned workflow on the activity
        // captured at the top of setupSdk, and onError defers to configurationCallback.
        ConfigIdsDev.EnrollmentBothOption.toString(),
        ConfigIdsProd.EnrollmentBothOption.toString(),
        -> {
          Log.d("ConnectPayDebug", "Calling bothEnrollment")
          val enrollmentRequest =
            gson.fromJson(jsonExtraParams, EnrollmentRequest::class.java)
          cpsdk.bothEnrollment(
            cpConfiguration = configuration,
            request = enrollmentRequest,
            configurationCallback =
              object : ConfigurationCallback<BothEnrollment> {
                override fun onSuccess(workflow: BothEnrollment) {
                  workflow.start(activity)
                }

                override fun onError(error: CPSDKError) {
                  configurationCallback.onError(error)
                }
              },
          )
        }

        ConfigIdsDev.BankOnly.toString(),
        ConfigIdsProd.BankOnly.toString(),
        -> {
          Log.d("ConnectPayDebug", "Calling pwmbEnrollment")
          val enrollmentRequest =
            gson.fromJson(jsonExtraParams, EnrollmentRequest::class.java)
          // Only this branch catches an exception thrown synchronously by the SDK call, sending
          // its message, or Unknown error when it has none, and stack to JS; the fromJson above
          // sits outside the try.
          try {
            cpsdk.pwmbEnrollment(
              cpConfiguration = configuration,
              request = enrollmentRequest,
              configurationCallback =
                object : ConfigurationCallback<PWMBEnrollment> {
                  override fun onSuccess(workflow: PWMBEnrollment) {
                    workflow.start(activity)
                  }

                  override fun onError(error: CPSDKError) {
                    configurationCallback.onError(error)
                  }
                },
            )
          } catch (e: Exception) {
            // Send error to JS
            val errorMap = Arguments.createMap()
            errorMap.putString("message", e.message ?: "Unknown error")
            errorMap.putString("stack", Log.getStackTraceString(e))
            connectPayCallback?.invoke(errorMap)
            connectPayCallback = null
            Log.e("RNConnectPayModule", "Exception during PWMBEnrollment: ${e.message}")
          }
        }
        ConfigIdsDev.ManualOnly.toString(), ConfigIdsProd.ManualOnly.toString() -> {
          Log.d("ConnectPayDebug", "Calling manualEnrollment (ManualOnly)")
          val enrollmentRequest =
            gson.fromJson(jsonExtraParams, EnrollmentRequest::class.java)
          cpsdk.manualEnrollment(
            cpConfiguration = configuration,
            request = enrollmentRequest,
            configurationCallback =
              object : ConfigurationCallback<ManualEnrollment> {
                override fun onSuccess(workflow: ManualEnrollment) {
                  workflow.start(activity)
                }

                override fun onError(error: CPSDKError) {
                  configurationCallback.onError(error)
                }
              },
          )
        }
        // This branch parses an AccountValidationRequest rather than an EnrollmentRequest before
        // calling manualDeposit.
        ConfigIdsDev.ManualDepositWithAccountField.toString(),
        ConfigIdsProd.ManualDepositWithAccountField.toString(),
        -> {
          Log.d("ConnectPayDebug", "Calling manualDeposit")
          val manualDepositRequest =
            gson.fromJson(jsonExtraParams, AccountValidationRequest::class.java)
          cpsdk.manualDeposit(
            cpConfiguration = configuration,
            request = manualDepositRequest,
            configurationCallback =
              object : ConfigurationCallback<ManualDeposit> {
                override fun onSuccess(workflow: ManualDeposit) {
                  workflow.start(activity)
                }

                override fun onError(error: CPSDKError) {
                  configurationCallback.onError(error)
                }
              },
          )
        }
        ConfigIdsDev.CloseAccount.toString(),
        ConfigIdsProd.CloseAccount.toString(),
        -> {
          Log.d("ConnectPayDebug", "Calling closeAccount")
          val closeAccountRequest =
            gson.fromJson(jsonExtraParams, CloseAccountRequest::class.java)
          cpsdk.closeAccount(
            cpConfiguration = configuration,
            request = closeAccountRequest,
            configurationCallback =
              object : ConfigurationCallback<CloseAccount> {
                override fun onSuccess(workflow: CloseAccount) {
                  workflow.start(activity)
                }

                override fun onError(error: CPSDKError) {
                  configurationCallback.onError(error)
                }
              },
          )
        }
        ConfigIdsDev.UpdateEnrollment.toString(),
        ConfigIdsProd.UpdateEnrollment.toString(),
        -> {
          Log.d("ConnectPayDebug", "Calling updateEnrollment")
          // Only key names are logged, so the values of keys and tokens stay out of the log.
          Log.d("ConnectPayDebug", "extraParams keys: ${extraParamsHashMap.keys}")
          val enrollmentRequest =
            gson.fromJson(jsonExtraParams, EnrollmentRequest::class.java)
          Log.d("ConnectPayDebug", "EnrollmentRequest parsed")
          cpsdk.updateEnrollment(
            cpConfiguration = configuration,
            request = enrollmentRequest,
            configurationCallback =
              object : ConfigurationCallback<UpdateEnrollment> {
                override fun onSuccess(workflow: UpdateEnrollment) {
                  workflow.start(activity)
                }

                override fun onError(error: CPSDKError) {
                  configurationCallback.onError(error)
                }
              },
          )
        }
        else -> {
          // The ManualDeposit and AccountValidations ids of both enums land here too, since no
          // branch lists them; the SDK is already built and marked initialized, but no workflow
          // starts.
          Log.e("ConnectPayDebug", "Unsupported configId: $configId")
          callback.invoke(Arguments.createMap().apply { putString("message", "Unsupported configId") })
          connectPayCallback = null
          return
        }
      }
  }

  /**
   * Copies a ReadableMap into a HashMap Gson can serialize: Null becomes an empty string, Number
   * becomes Double, nested maps recurse. Example: {amount: 3, note: null} becomes {amount=3.0,
   * note=}, so the JSON carries "note":"" rather than null.
   */
  private fun convertReadableMapToHashMap(readableMap: ReadableMap): HashMap<String, Any> {
    val iterator = readableMap.keySetIterator()
    val map = HashMap<String, Any>()
    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      when (readableMap.getType(key)) {
        ReadableType.Null -> {
          map[key] = ""
          Log.d("RNConnectPayModule", "Converting $key: Null -> Empty String")
        }
        ReadableType.Boolean -> {
          map[key] = readableMap.getBoolean(key)
          Log.d("RNConnectPayModule", "Converting $key: Boolean -> ${readableMap.getBoolean(key)}")
        }
        ReadableType.Number -> {
          map[key] = readableMap.getDouble(key)
          Log.d("RNConnectPayModule", "Converting $key: Number -> ${readableMap.getDouble(key)}")
        }
        ReadableType.String -> {
          map[key] = readableMap.getString(key) ?: ""
          // Value is not logged, since options carry keys and tokens
          Log.d("RNConnectPayModule", "Converting $key: String")
        }
        ReadableType.Map -> {
          map[key] = convertReadableMapToHashMap(readableMap.getMap(key)!!)
          Log.d("RNConnectPayModule", "Converting $key: Map -> Nested HashMap")
        }
        ReadableType.Array -> {
          val array = readableMap.getArray(key)!!
          // Elements inside arrays are converted by toArrayList, not by this function, so the
          // Null-to-empty-string and nested-map rules above do not reach them.
          val list = array.toArrayList()
          map[key] = list
          Log.d("RNConnectPayModule", "Converting $key: Array -> ArrayList with ${list.size} elements")
        }
        else -> {
          map[key] = ""
          Log.w("RNConnectPayModule", "Converting $key: Unknown type -> Empty String")
        }
      }
    }
    return map
  }

  // ActivityEventListener implementation
  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // RESULT_OK is success, RESULT_CANCELED is cancellation, anything else is an error.
    Log.d("RNConnectPayModule", "onActivityResult called: requestCode=$requestCode, resultCode=$resultCode")
    // Log the keys of all extras in the intent
    if (data?.extras != null) {
        for (key in data?.extras!!.keySet()) {
            Log.d("RNConnectPayModule", "Extra: $key")
        }
    } else {
        Log.d("RNConnectPayModule", "No extras in intent data")
    }

    // Accept requestCode 1080, or ConnectPay-specific extras as fallback
    val isConnectPayResult = requestCode == CONNECTPAY_SDK_REQUEST_CODE || (data != null && (data.hasExtra("NONCE") || data.hasExtra("componentDelta") || data.hasExtra("errorMessage")))

    // Results that are not ConnectPay's are ignored and leave connectPayCallback set. Example:
    // requestCode 42 with an errorMessage extra still counts, while requestCode 42 with only a
    // RESULT extra does not.
    if (isConnectPayResult) {
      // Always create a WritableMap to send to JS
      val resultMap = Arguments.createMap()
      // Example: resultCode 1 with no extras gives status error, message ConnectPay flow failed
      // with unknown result., and an empty code.
      when (resultCode) {
        android.app.Activity.RESULT_OK -> {
          // Basic fields for onSuccess
          val nonceValue = data?.getStringExtra("NONCE")
          val transactionStatus = data?.getStringExtra("transactionStatus")
          val componentDelta = data?.getStringExtra("componentDelta")
          val resultJson = data?.getStringExtra("RESULT")
          // Add basic fields
          resultMap.putString("status", "success")
          nonceValue?.let { resultMap.putString("nonce", it) }
          transactionStatus?.let { resultMap.putString("transactionStatus", it) }
          componentDelta?.let { resultMap.putString("componentDelta", it) }
          resultJson?.let { resultMap.putString("result", it) }
          // Copy all extras from the intent
          if (data?.extras != null) {
            // Extras are copied under their own names after the fields above, so NONCE and RESULT
            // appear twice under both cases, and an extra named status replaces success; only
            // String, Int, Boolean and Double values are copied, so a Long or Bundle extra is
            // dropped.
            for (key in data.extras!!.keySet()) {
              val value = data.extras!!.get(key)
              when (value) {
                is String -> resultMap.putString(key, value)
                is Int -> resultMap.putInt(key, value)
                is Boolean -> resultMap.putBoolean(key, value)
                is Double -> resultMap.putDouble(key, value)
              }
            }
          }
          Log.d("RNConnectPayModule", "onActivityResult: ConnectPay SDK finished with RESULT_OK. Keys: ${resultMap.toHashMap().keys}")
        }
        android.app.Activity.RESULT_CANCELED -> {
          // Both this and the error branch always send code, as an empty string when errorCode is
          // absent, and fall back to a fixed message when errorMessage is absent.
          val errorMessage = data?.getStringExtra("errorMessage") ?: "ConnectPay flow cancelled."
          val errorCode = data?.getStringExtra("errorCode") ?: ""
          resultMap.putString("status", "cancelled")
          resultMap.putString("message", errorMessage)
          resultMap.putString("code", errorCode)
          Log.d("RNConnectPayModule", "onActivityResult: ConnectPay SDK cancelled. Message: $errorMessage")
        }
        else -> {
          // Unexpected result code
          val errorMessage = data?.getStringExtra("errorMessage") ?: "ConnectPay flow failed with unknown result."
          val errorCode = data?.getStringExtra("errorCode") ?: ""
          resultMap.putString("status", "error")
          resultMap.putString("message", errorMessage)
          resultMap.putString("code", errorCode)
          Log.d("RNConnectPayModule", "onActivityResult: ConnectPay SDK finished with unexpected result code: $resultCode. Message: $errorMessage")
        }
      }
      // The map is built even when no callback is stored, for example when setupSdk was never
      // called or has already reported, and is then dropped.
      connectPayCallback?.invoke(resultMap)
      connectPayCallback = null
    }
  }

  override fun onNewIntent(intent: Intent) {
    // New intents are only logged.
    Log.d("RNConnectPayModule", "onNewIntent called: ${intent.action}")
  }

  // Converts SDK errors to a WritableMap for JS.
  fun convertCPSDKErrorToWritableMap(error: CPSDKError): WritableMap {
    val map = Arguments.createMap()
    // JS receives the numeric value of error.code.
    map.putInt("code", error.code.errorCode)
    // Here code is an integer, while activity results send code as a string and add a status key,
    // so JS can tell a setup error from a flow result.
    map.putString("message", error.message)
    Log.e("RNConnectPayModule", "Converted CPSDKError to WritableMap: code=${error.code.errorCode}, message=${error.message}")
    return map
  }

  companion object {
    /**
     * JS looks the module up by this name, which getName returns; it differs from the class name.
     */
    const val NAME = "ConnectPayModule"
  }
}
