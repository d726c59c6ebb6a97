/*
 * Declares an AndroidViewModel that receives the init repository and application but defines no
 * behaviour of its own.
 */
package com.dalvomex.business.init

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dalvomex.business.init.respository.AppInitRepository

class SplashViewModel(
        private val appInitRepository: AppInitRepository,
        application: Application
) : AndroidViewModel(application)
