/*
 * Abstract RecyclerView holder, generic in T, that hands its item view to RecyclerView.ViewHolder.
 */
package com.mitaza.runpaycampus.base.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
