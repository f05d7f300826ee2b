/*
 * Reports an encryption outcome: a T on success, an EncryptError otherwise.
 */
package com.garsatia.cardEncryption.callback

import com.garsatia.cardEncryption.model.EncryptError

interface EncryptCallback<T> {
    fun success(result: T)

    fun failure(error: EncryptError)
}
