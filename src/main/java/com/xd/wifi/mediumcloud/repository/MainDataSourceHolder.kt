/*
 * Wraps a RemoteDataSource received at construction and keeps it in a private field.
 */
package com.xd.wifi.mediumcloud.repository

import com.xd.wifi.mediumcloud.repository.datasource.RemoteDataSource

class MainDataSourceHolder (mainDatasource: RemoteDataSource) {
    private val mainDataSource = mainDatasource

}
