/*
 * A unit of SDK work that Sdk.runAsync runs with the factory.
 */
package tasks

import core.Factory

fun interface SdkTask<T> {
    fun run(factory: Factory): T
}
