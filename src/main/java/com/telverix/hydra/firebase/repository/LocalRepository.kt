/*
 * Declares a push token string that callers can both read and replace.
 */
package com.telverix.hydra.firebase.repository

interface LocalRepository {
    var pushToken: String
}
