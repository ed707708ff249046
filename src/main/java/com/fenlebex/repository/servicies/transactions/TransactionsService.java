/*
 * The listeners of the payment backend's transaction calls. Each call ends in exactly one of
 * onSuccess (a 2xx reply), onError (any other reply) or onFailure (no reply: the server could not
 * be reached, or the connection failed or timed out).
 */
package com.fenlebex.repository.servicies.transactions;

import com.fenlebex.repository.io.ErrorResponse;
import com.fenlebex.repository.io.Message;
import com.fenlebex.repository.io.transaction.TransactionResponse;
import com.fenlebex.repository.io.transaction.bines.BinesResponse;
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse;

import retrofit2.Response;

/**
 * Declared in Java, so that implementers may take the reply with or without nullable type
 * arguments.
 */
public interface TransactionsService {

    interface ServiceListener<T> {
        void onSuccess(Response<Message<T>> response);

        void onError(ErrorResponse error);

        void onFailure(Throwable t);
    }

    interface TransactionsPostServiceListener extends ServiceListener<TransactionResponse> {
    }

    interface TransactionsStatusServiceListener extends ServiceListener<TransactionResponse> {
    }

    interface TransactionsGetVoucherServiceListener extends ServiceListener<TransactionResponse> {
    }

    interface TransactionsBankDataServiceListener extends ServiceListener<BinesResponse> {
    }

    interface BankDataServiceListener extends ServiceListener<BinCardResponse> {
    }

    interface SendSignatureImageServiceListener extends ServiceListener<String> {
    }
}
