/*
 * Holds an HTTP response, the exception behind a failure, or both, with a success flag.
 */
package baseTools.utils

import okhttp3.Response

data class ResponseData(
    val response: Response? = null,
    val err: Exception? = null,
    val success: Boolean
)
