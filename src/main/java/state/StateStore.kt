/*
 * The payment screen's state holder.
 */
package state

class StateStore
