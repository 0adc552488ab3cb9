// Stands in for androidx.fragment (the compiler-renamed classes DispatchRunnable uses, and what they hold).
package androidx.fragment.app

import androidx.core.app.SharedElementCallback

/** A fragment, with the callback for its enter transition's shared elements. */
open class Fragment(private val enterTransitionCallback: SharedElementCallback? = null) {
    open fun getEnterTransitionCallback(): SharedElementCallback? = enterTransitionCallback
}

/** Runs the special effects of fragment operations; [c] marks one effect finished. */
class SpecialEffectsController {
    val finished = mutableListOf<e_2>()

    fun c(effect: e_2) {
        finished += effect
    }
}

/** One fragment operation: its fragment ([c_2]) and the controller running it ([a]). */
class E0_2(@JvmField val c_2: Fragment, @JvmField val a: SpecialEffectsController)

/** A special effect (animation) of the operation [c]. */
class e_2(@JvmField val c: E0_2)

/** How a transition runs; [o] is true when it pops the back stack. */
class n_2(@JvmField val o: Boolean)
