/*
 * Request tag holding the token the call was sent with, plus a flag for debug body logging.
 */
package com.thin.app.core.network

class PrivateAccountRequest(val token: String, val debugLogBody: Boolean = false)
