/*
 * Deferred action that resumes a suspended BIN card lookup with the reply body's data, or with
 * null when the body is absent. Nothing resumes until invoke is called.
 */
package com.fenlebex.wpos6.transaction.contactless

import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Response

internal class BinCardSuccessAction(
    private val continuation: Continuation<BinCardResponse?>,
    private val response: Response<Message<BinCardResponse>>
) : () -> Unit {

    override fun invoke() {
        continuation.resume(response.body()?.data)
    }
}
