/*
 * Wraps one nullable ticket string as a Serializable value, compared and hashed by that string.
 */
package com.dalvomex.business.user.vo

import java.io.Serializable

data class TicketInfo(var ticket: String? = "") : Serializable
{
    
    override fun equals(other: Any?): Boolean = this === other ||
            other is TicketInfo && ticket == other.ticket
    
    override fun hashCode(): Int
    {
        return ticket?.hashCode() ?: 0
    }
    
}
