/*
 * Submits user feedback by passing the bean straight to the injected RemoteDataSource and
 * returning its KSDResultData result without change.
 */
package com.xd.wifi.mediumcloud.repository

import com.xd.wifi.mediumcloud.model.KSDFeedbackBean
import com.xd.wifi.mediumcloud.model.KSDResultData
import com.xd.wifi.mediumcloud.repository.datasource.RemoteDataSource

/**
 * 反馈数据仓库
 * 负责通过远程数据源提交反馈
 */
class FeedbackRepository(
    feedbackSJRemoteDataSource: RemoteDataSource
) {
    /**
     * 远程数据源实例
     * 用于处理与远程服务器的通信
     */
    private val remoteDataSource = feedbackSJRemoteDataSource

    /**
     * Adds no retry, caching or result mapping of its own.
     */
    suspend fun submitFeedback(bean: KSDFeedbackBean): KSDResultData<String> {
        return remoteDataSource.feedback(bean)
    }
}
