/*
 * The kind of host SDK wrapping this one.
 */
package com.valdano.intent.sdk.api.models

enum class SDKType { NATIVE, FLUTTER, REACT_NATIVE }
