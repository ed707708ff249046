/*
 * The replies of the payment backend that the contactless work tells apart: the HTTP status codes
 * of a successful call, and the messages the services give an ErrorResponse.
 */
package com.fenlebex.wpos6.transaction.contactless

import com.fenlebex.repository.io.ErrorResponse

import java.net.HttpURLConnection

object Messages {
    const val HTTP_OK = HttpURLConnection.HTTP_OK
    const val HTTP_CREATED = HttpURLConnection.HTTP_CREATED
    const val HTTP_ACCEPTED = HttpURLConnection.HTTP_ACCEPTED
    const val HTTP_NO_CONTENT = HttpURLConnection.HTTP_NO_CONTENT
    const val HTTP_BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST

    const val NO_NETWORK_MESSAGE = ErrorResponse.NO_NETWORK_MESSAGE
    const val BAD_REQUEST_MESSAGE = ErrorResponse.BAD_REQUEST_MESSAGE
    const val IMPLEMENTATION_ERROR_MESSAGE = ErrorResponse.IMPLEMENTATION_ERROR_MESSAGE
    const val HTTP_FORBIDDEN_MESSAGE = ErrorResponse.HTTP_FORBIDDEN_MESSAGE
}
