/*
 * View model that only takes the splash data-source holder in its constructor and declares no
 * members.
 */
package com.xd.wifi.mediumcloud.vm

import com.xd.wifi.mediumcloud.repository.SplashDataSourceHolder
import com.xd.wifi.mediumcloud.vm.base.KSDBaseViewModel

class KSDSplashViewModel (
    private val splashRepository: SplashDataSourceHolder
) : KSDBaseViewModel()
