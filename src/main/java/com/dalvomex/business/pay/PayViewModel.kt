/*
 * Holds a PayRepository for payment screens and declares no members of its own.
 */
package com.dalvomex.business.pay

import androidx.lifecycle.ViewModel
import com.dalvomex.business.pay.repository.PayRepository

class PayViewModel(private val payRepository: PayRepository) :
    ViewModel(){
}
