/*
 * Resumes the suspended bank-data request with the response's data when invoked, as the confirm
 * action of the vale card dialog; the continuation can resume only once.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.bines.BinesResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Response

internal class ValeCardConfirmAction(
    private val continuation: Continuation<BinesResponse?>,
    private val response: Response<Message<BinesResponse>>
) : () -> Unit {
    override fun invoke() {
        continuation.resume(response.body()?.data)
    }

}
