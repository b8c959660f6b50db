/*
 * Declares the API's endpoints as suspend POST calls that each return the KSDApiResult envelope.
 * KSDBaseRetrofitClient.getService resolves these relative paths against the host from getHost.
 */
package com.xd.wifi.mediumcloud.apix

import com.xd.wifi.mediumcloud.model.KSDAgreementConfig
import com.xd.wifi.mediumcloud.model.KSDFeedbackBean
import com.xd.wifi.mediumcloud.model.KSDUpdateBean
import com.xd.wifi.mediumcloud.model.KSDUpdateRequest

import retrofit2.http.POST
import retrofit2.http.Body

interface KSDApiService {
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body request: KSDUpdateRequest): KSDApiResult<KSDUpdateBean>

    /**
     * This request is sent with no body.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): KSDApiResult<List<KSDAgreementConfig>>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body feedbackBean: KSDFeedbackBean): KSDApiResult<String>
}
