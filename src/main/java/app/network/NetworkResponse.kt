/*
 * One HTTP answer: status code, status message and body text.
 */
package app.network

data class NetworkResponse(val code: Int, val message: String?, val body: String)
