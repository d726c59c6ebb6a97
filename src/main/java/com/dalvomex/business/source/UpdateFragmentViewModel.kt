/*
 * Extends BaseViewModel with a private LiveData meant to hold a step count.
 */
package com.dalvomex.business.source

import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.BaseViewModel

class UpdateFragmentViewModel : BaseViewModel() {
    private val stepCountSync = MutableLiveData<Int>()
}
