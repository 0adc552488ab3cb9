/*
 * The payment flow a transaction runs in.
 */
package constants

enum class FlowType { PG_PAY_V2 }
