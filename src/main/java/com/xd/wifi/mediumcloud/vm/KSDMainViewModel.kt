/*
 * View model that takes the main data-source holder in its constructor and keeps a private
 * LiveData of update beans.
 */
package com.xd.wifi.mediumcloud.vm

import androidx.lifecycle.MutableLiveData
import com.xd.wifi.mediumcloud.model.KSDUpdateBean
import com.xd.wifi.mediumcloud.repository.MainDataSourceHolder
import com.xd.wifi.mediumcloud.vm.base.KSDBaseViewModel

class KSDMainViewModel (
    private val SJMainRepository: MainDataSourceHolder
) : KSDBaseViewModel() {

    private val updateLiveData = MutableLiveData<KSDUpdateBean>()

}
