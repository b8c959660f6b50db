/*
 * Sealed outcome: success with optional data, or failure carried as an exception or a plain
 * message.
 */
package com.xd.wifi.mediumcloud.model

sealed class KSDResultData<out T> {
    data class Success<out T>(val data: T? = null) : KSDResultData<T>()
    data class Error(val exception: Exception) : KSDResultData<Nothing>()
    data class ErrorMessage(val message: String) : KSDResultData<Nothing>()

    /**
     * An ErrorMessage prints as its bare message text, unlike the bracketed forms of the other
     * two.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
