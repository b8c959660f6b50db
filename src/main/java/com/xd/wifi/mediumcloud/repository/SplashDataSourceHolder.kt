/*
 * Stores the RemoteDataSource given to its constructor in a private, read-only field.
 */
package com.xd.wifi.mediumcloud.repository

import com.xd.wifi.mediumcloud.repository.datasource.RemoteDataSource

class SplashDataSourceHolder (splashSJRemoteDataSource: RemoteDataSource){
    private val splashRemoteDataSource= splashSJRemoteDataSource
}
