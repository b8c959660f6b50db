/*
 * Submits a feedback bean through the repository on the IO dispatcher, then publishes the returned
 * string to observers only if the result is a success.
 */
package com.xd.wifi.mediumcloud.vm

import androidx.lifecycle.MutableLiveData
import com.xd.wifi.mediumcloud.model.KSDFeedbackBean
import com.xd.wifi.mediumcloud.model.KSDResultData
import com.xd.wifi.mediumcloud.repository.FeedbackRepository
import com.xd.wifi.mediumcloud.vm.base.KSDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KSDFeedbackViewModel (
    private val SJFeedbackRepository: FeedbackRepository
) : KSDBaseViewModel() {

    val feedbackLiveData = MutableLiveData<String>()

    fun getFeedback(beanYJ: KSDFeedbackBean) = launchUI {
        val feedback = withContext(Dispatchers.IO) {
            SJFeedbackRepository.submitFeedback(beanYJ)
        }
        // Other results leave feedbackLiveData unchanged; assigning value directly requires this
        // line to run on the main thread.
        if (feedback is KSDResultData.Success) feedbackLiveData.value = feedback.data
    }
}
