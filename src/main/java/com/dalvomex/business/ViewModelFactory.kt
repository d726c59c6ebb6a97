/*
 * Builds the app's view models for ViewModelProvider, taking each one's repository from the shared
 * AppComponent. One factory per process is kept through getInstance and holds the application
 * context, so it can outlive activities. Unknown classes throw IllegalArgumentException.
 */
package com.dalvomex.business

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalvomex.business.home.HomeViewModel
import com.dalvomex.business.init.SplashViewModel
import com.dalvomex.business.other.ShareViewModel
import com.dalvomex.business.pay.PayViewModel
import com.dalvomex.business.runpay.RunPayViewModel
import com.dalvomex.business.source.UpdateFragmentViewModel
import com.dalvomex.business.user.UserViewModel
import com.dalvomex.business.user.engine.FileViewModel

class ViewModelFactory constructor(private val appContext: Context) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Branches are tried in order, and isAssignableFrom matches when the requested class is the
     * listed class or one of its supertypes. Asking for ViewModel itself would therefore return a
     * UserViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        var viewModel: ViewModel
        when {
            modelClass.isAssignableFrom(UserViewModel::class.java) -> {
                val engine = AppComponent.getInstance(appContext).createUserRepository()
                viewModel = UserViewModel(engine)
            }
            modelClass.isAssignableFrom(RunPayViewModel::class.java) -> {
                val engine = AppComponent.getInstance(appContext).createRunPayRepository()
                viewModel = RunPayViewModel(engine)
            }
            modelClass.isAssignableFrom(SplashViewModel::class.java) -> {
                val engine = AppComponent.getInstance(appContext).createSplashRepository()
                // SplashViewModel also needs the Application, which is taken from the stored
                // context.
                val application = appContext.applicationContext as Application
                viewModel = SplashViewModel(engine, application)
            }
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                val engine = AppComponent.getInstance(appContext).createHomeRepository()
                viewModel = HomeViewModel(engine)
            }
            // ShareViewModel and UpdateFragmentViewModel take no repository, so the locator is not
            // consulted.
            modelClass.isAssignableFrom(ShareViewModel::class.java) -> {
                viewModel = ShareViewModel()
            }
            modelClass.isAssignableFrom(PayViewModel::class.java) -> {
                val engine = AppComponent.getInstance(appContext).createPayRepository()
                viewModel = PayViewModel(engine)
            }
            modelClass.isAssignableFrom(FileViewModel::class.java) -> {
                // This is the locator's single PhotoUploader, so every FileViewModel shares one
                // uploader.
                val engine = AppComponent.getInstance(appContext).getFileRepository()
                viewModel = FileViewModel(engine)
            }
            modelClass.isAssignableFrom(UpdateFragmentViewModel::class.java) -> {
                viewModel = UpdateFragmentViewModel()
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }

        // Unchecked cast; the matching branch ensures the object can be assigned to T.
        return viewModel as T
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ViewModelFactory? = null

        /**
         * Double-checked locking on the volatile field: the lock is taken only while no factory
         * exists. The field is re-read inside the lock so that racing callers end up with one
         * instance, and later callers' application argument is ignored.
         */
        fun getInstance(application: Application): ViewModelFactory {
            var viewModelFactory = instance
            if (viewModelFactory == null) {
                synchronized(ViewModelFactory::class.java) {
                    viewModelFactory = instance
                    if (viewModelFactory == null) {
                        viewModelFactory = ViewModelFactory(application)
                        instance = viewModelFactory
                    }
                }
            }
            return viewModelFactory!!
        }
    }

}
