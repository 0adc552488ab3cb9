/*
 * What the SDK asks the payment app through Sdk.post: the method name and its arguments.
 */
package core

import android.os.Bundle

interface AppCommRequest {
    val method: String

    fun extras(): Bundle
}
