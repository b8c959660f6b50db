// Replacement for library Anko (org.jetbrains.anko.support.v4, anko-support-v4-commons), written from this
// app's calls: Fragment.startActivity<T>(pairs), here on the androidx Fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
