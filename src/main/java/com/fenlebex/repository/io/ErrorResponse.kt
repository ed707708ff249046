/*
 * The payment backend's answer to a request it refused (any non-2xx reply): the HTTP status, a
 * message and the name of the server's exception, read from the JSON error body.
 */
package com.fenlebex.repository.io

/**
 * For the statuses the callers tell apart, message is one of the constants below instead of the
 * body's text: 400 gives BAD_REQUEST_MESSAGE, 401 and 403 give HTTP_FORBIDDEN_MESSAGE, 500 and
 * 501 give IMPLEMENTATION_ERROR_MESSAGE, and 502 to 504 (the backend cannot reach the card
 * network) give NO_NETWORK_MESSAGE. exception keeps the body's value in every case, for example
 * "ValeCardNotSupportedByMccStoreBranchException" with status 400.
 */
data class ErrorResponse(
    val statusCode: Int,
    val message: String?,
    val exception: String?
) {
    companion object {
        const val BAD_REQUEST_MESSAGE = "Bad request"
        const val HTTP_FORBIDDEN_MESSAGE = "Forbidden"
        const val IMPLEMENTATION_ERROR_MESSAGE = "Implementation error"
        const val NO_NETWORK_MESSAGE = "No network"
    }
}
