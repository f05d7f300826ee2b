/*
 * Obtains client credentials for the configured account, then runs an operation once authorization
 * is settled. authorizeClient holds the network manager's auth mutex while it works. It reads the
 * stored secret for config.accountId and falls back to a network fetch if none is stored. It then
 * encrypts both values with a key from XORCipher, saves them, and passes the plain credentials to
 * provideAuthWhenRequired. That method either runs the operation at once or asks the network
 * manager to authorize first, sending the outcome to the success or failure lambda.
 */
package com.telverix.hydra.android.sdk.managers

import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.database.DBManager
import com.telverix.hydra.android.sdk.database.entity.ClientSecret
import com.telverix.hydra.android.sdk.database.entity.toClientCredentialsResponse
import com.telverix.hydra.android.sdk.interfaces.AuthCallback
import com.telverix.hydra.android.sdk.interfaces.ResponseCallback
import com.telverix.hydra.android.sdk.network.ClientCredentialsResponse
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.utils.JsonParseHelper
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.XORCipher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock
import unnamed.SecurityUtil

class AuthManager(
    val config: HydraConfig,
    private val baseDatabaseManager: DBManager,
    private val networkManager: NetworkManager
) {
    suspend fun authorizeClient(
        actionOnFailure: (suspend () -> Unit)? = null,
        onAuthAvailableOperation: suspend () -> Unit
    ): ClientCredentialsResponse? {
        // The lock stays held through provideAuthWhenRequired and both lambdas. Kotlin's Mutex is
        // not reentrant, so an operation that calls authorizeClient again on this manager would
        // suspend forever.
        networkManager.authMutex.withLock {
            try {
                var fetchedCredentials = baseDatabaseManager.getClientSecret(config.accountId)?.toClientCredentialsResponse()

                // No stored credentials: fetch them from the network
                fetchedCredentials ?: run {
                    val responseCallback = object : ResponseCallback {
                        override fun notifySuccess(response: String) {
                            // This assigns the captured var, and the null check below reads it as
                            // soon as fetchClientCredentials returns, so only a result delivered
                            // before that return is used.
                            fetchedCredentials =
                                JsonParseHelper.parseClientCredentialsJsonResponse(response)
                        }
                        override fun notifyError(errorCode: Int?, errorMessage: String?) {
                            Logger.i(config.accountId, "Client Credentials Generation Failed: \n\t$errorMessage")
                        }
                    }
                    networkManager.fetchClientCredentials(responseCallback)
                }

                val credentials = fetchedCredentials ?: run {
                    Logger.i(config.accountId, "Client Credentials Generation Failed")
                    // A non-local return from authorizeClient; withLock still releases the mutex
                    // on the way out.
                    return null
                }

                val encryptionKey = XORCipher.getSecretKey()
                val encryptedClientId = SecurityUtil.encrypt(credentials.clientId, encryptionKey)
                val encryptedClientSecret = SecurityUtil.encrypt(credentials.clientSecret, encryptionKey)

                // A row is saved only if both values encrypt to something non-empty; if not, the
                // plain credentials are still used for this call. The save also runs when the
                // credentials were read from the database.
                if (SecurityUtil.isNullOrEmpty(encryptedClientId).not() && SecurityUtil.isNullOrEmpty(encryptedClientSecret).not()) {
                    baseDatabaseManager.insertClientSecret(
                        ClientSecret(
                            config.accountId,
                            encryptedClientId!!,
                            encryptedClientSecret!!
                        )
                    )
                } else {
                    Logger.e(config.accountId, "encryption of credentials failed")
                }

                provideAuthWhenRequired(credentials, actionOnFailure, onAuthAvailableOperation)
                return credentials

            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of turning into a
                // null result.
                throw e
            } catch (e: Exception) {
                // Any other failure, including one thrown by the callbacks, is logged and returns null.
                Logger.e(config.accountId, "Client authorization failed: ${e.message}")
                return null
            }
        }
    }

    /**
     * This is public, so it can also be called without holding authMutex.
     */
    suspend fun provideAuthWhenRequired(
        credentials: ClientCredentialsResponse?,
        actionOnFailure: (suspend () -> Unit)? = null,
        onAuthAvailableOperation: suspend () -> Unit
    ) {
        try {
            if (networkManager.isAuthorizationRequired()
            ) {
                val authCallback = object : AuthCallback {
                    override suspend fun notifySuccess() {
                        onAuthAvailableOperation()
                    }

                    override suspend fun notifyError() {
                        actionOnFailure?.invoke()
                    }
                }
                // If authorization is required but credentials is null, neither lambda runs and
                // the method returns normally.
                credentials?.let {
                    networkManager.performAuthorization(authCallback, it)
                }
            } else {
                // auth is not required
                // either auth is already available or not needed at all
                onAuthAvailableOperation()
            }
        } catch (e: Exception) {
            // Exceptions from authorization or either callback are printed and rethrown, so
            // the caller can tell that authorization failed.
            e.printStackTrace()
            throw e
        }
    }
}
