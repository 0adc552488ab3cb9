/*
 * The base of the SDK's screen models: the factory and the screen's extras.
 */
package app.belrebex

import android.os.Bundle
import core.Factory

abstract class BaseViewModel(val factory: Factory, val bundle: Bundle?) {
    open fun onCleared() {}
}
