/*
 * Callback that resumes the waiting coroutine with the BIN lookup body's data when invoked; a
 * missing body or data resumes with null.
 */
package com.fenlebex.wpos6.transaction.chip

import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import kotlin.coroutines.Continuation
import retrofit2.Response

class BinCardResponseCallback(
    private val continuation: Continuation<BinCardResponse?>,
    private val response: Response<Message<BinCardResponse>>
) : () -> Unit {

    override fun invoke() {
        continuation.resumeWith(Result.success(response.body()?.data))
    }
}
