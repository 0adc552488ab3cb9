/*
 * The environment the SDK talks to.
 */
package com.valdano.intent.sdk.api.models

enum class PhonePeEnvironment { RELEASE, SANDBOX, STAGE, STAGE_SIMULATOR }
