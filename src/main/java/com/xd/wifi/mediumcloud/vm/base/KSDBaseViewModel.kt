/*
 * Base view model whose launchUI runs a suspending block in viewModelScope, so the work is
 * cancelled once the view model is cleared.
 */
package com.xd.wifi.mediumcloud.vm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class KSDBaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        block()
    }

}
