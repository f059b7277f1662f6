/*
 * Parses a string into a JSONObject or JSONArray chosen by the reified type argument; blank input,
 * malformed JSON or any other type (thrown and caught) yields null.
 */
package baseTools.utils

import org.apache.cordova.LOG
import org.json.JSONArray
import org.json.JSONObject

internal inline fun <reified T> String.toJson(): T? {
    val string = this.trim()

    if (string.isEmpty()) return null

    return try {
        when (T::class) {
            JSONObject::class -> JSONObject(string) as T
            JSONArray::class -> JSONArray(string) as T
            else -> throw IllegalArgumentException("Unsupported type")
        }
    } catch (e: Exception) {
        LOG.e("baseTools", "Failed to parse JSON to JsonObject: ${e.message}")
        return null
    }

}
