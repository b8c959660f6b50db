/*
 * Submits feedback over a Retrofit client on NEW_URL and wraps the reply as KSDResultData.
 * feedback runs the private request through CoroutineUtils.runSuspend; code 200 yields Success
 * with the response data, and any other code yields an Error holding an IOException.
 */
package com.xd.wifi.mediumcloud.repository.datasource

import com.xd.wifi.mediumcloud.apix.KSDRetrofitClient
import com.xd.wifi.mediumcloud.apix.NEW_URL
import com.xd.wifi.mediumcloud.model.KSDFeedbackBean
import com.xd.wifi.mediumcloud.model.KSDResultData
import com.xd.wifi.mediumcloud.util.CoroutineUtils

import java.io.IOException

//远程数据  统一处理
class RemoteDataSource {
    suspend fun feedback(bean: KSDFeedbackBean): KSDResultData<String> {
        return CoroutineUtils.runSuspend {
            requestFeedback(bean)
        }
    }

    private suspend fun requestFeedback(bean: KSDFeedbackBean): KSDResultData<String> {
        // Builds a fresh KSDRetrofitClient on every call.
        val result = KSDRetrofitClient(NEW_URL).service.getFeedResult(bean)
        if(result.code==200){
            return KSDResultData.Success(result.data)
        }else{
            // The server message is appended with no separator.
            return KSDResultData.Error(IOException("Failed to get feedback"+result.message))
        }
    }
}
