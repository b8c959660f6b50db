// Replacement for library RxPermissions 2 (com.tbruyelle.rxpermissions2), written from this app's calls:
// RxPermissions(FragmentActivity) / RxPermissions(Fragment), requestEach, which asks the system through
// the activity's runtime-permission API (a headless fragment, RxPermissionsFragment), and requestEachCombined.
package com.tbruyelle.rxpermissions2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(private val fragmentManager: FragmentManager) {

    constructor(activity: FragmentActivity) : this(activity.supportFragmentManager)

    constructor(fragment: Fragment) : this(fragment.childFragmentManager)

    /**
     * On subscribe (on the main thread): emits a granted Permission at once for each permission already
     * held, then asks for the others and emits each one's result when the user has answered.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val fragment = RxPermissionsFragment.attachTo(fragmentManager)
        val missing = permissions.filterNot { fragment.isGranted(it) }
        // Permissions already held are emitted first here, unlike the library, which emits each
        // result in the order the permissions were passed.
        permissions.filter { fragment.isGranted(it) }.forEach { emitter.onNext(Permission(it, true, false)) }
        if (missing.isEmpty()) {
            emitter.onComplete()
        } else {
            fragment.request(missing.toTypedArray()) { results ->
                results.forEach { emitter.onNext(it) }
                emitter.onComplete()
            }
        }
    }

    /**
     * As requestEach, but emits one Permission for the whole set once all are answered: granted when all
     * are, shouldShowRequestPermissionRationale when any is.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { results ->
            Permission(results.joinToString(", ") { it.name }, results.all { it.granted },
                results.any { it.shouldShowRequestPermissionRationale })
        }.toObservable()
}
