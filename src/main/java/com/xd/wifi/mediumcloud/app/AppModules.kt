/*
 * Builds the app's Koin dependency graph: one shared RemoteDataSource feeds three singleton
 * repository holders, and each view model factory is handed one of them.
 */
package com.xd.wifi.mediumcloud.app

import com.xd.wifi.mediumcloud.repository.FeedbackRepository
import com.xd.wifi.mediumcloud.repository.MainDataSourceHolder
import com.xd.wifi.mediumcloud.repository.SplashDataSourceHolder
import com.xd.wifi.mediumcloud.repository.datasource.RemoteDataSource
import com.xd.wifi.mediumcloud.vm.KSDFeedbackViewModel
import com.xd.wifi.mediumcloud.vm.KSDMainViewModel
import com.xd.wifi.mediumcloud.vm.KSDSplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin retains each view model for its owner's lifetime, but its dependency comes from dataModule.
 */
private val viewModelModule = module {
    viewModel {
        KSDFeedbackViewModel(get<FeedbackRepository>())
    }

    viewModel {
        KSDSplashViewModel(get<SplashDataSourceHolder>())
    }

    viewModel {
        KSDMainViewModel(get<MainDataSourceHolder>())
    }
}

private val dataModule = module {
    // Using single here gives all three holders the same RemoteDataSource instance.
    single {
        RemoteDataSource()
    }

    single {
        FeedbackRepository(get<RemoteDataSource>())
    }

    single {
        SplashDataSourceHolder(get<RemoteDataSource>())
    }

    single {
        MainDataSourceHolder(get<RemoteDataSource>())
    }
}

/**
 * Load both modules together, or view model creation cannot resolve its holder.
 */
val modules = listOf(viewModelModule, dataModule)
