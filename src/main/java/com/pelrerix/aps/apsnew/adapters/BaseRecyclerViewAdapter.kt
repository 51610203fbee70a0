/*
 * Adapter over a fixed list. BuilderHolder creates a holder for each view type, the adapter hands
 * its listener to that holder, and each bind fills the holder. Binding also sets a click on the
 * row view that reports the position it was bound at.
 */
package com.pelrerix.aps.apsnew.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

open class BaseRecyclerViewAdapter<T: BaseItem> (listener: RecyclerOnClickListener, list: List<T>, builder : BuilderHolder)
    : RecyclerView.Adapter<BaseHolder>() {

    var mValues: List<T> = list
    var mListener: RecyclerOnClickListener? = listener
    lateinit var mBuilder: BuilderHolder

    init {
        mBuilder = builder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val holder = mBuilder.build(parent,viewType)
        holder.mListener = mListener
        return holder
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        // mValues[position] relies on position being below getItemCount, which is mValues.size.
        holder.bindData(mValues[position],position)

        with(holder.view) {
            setOnClickListener {
                mListener?.onItemClick(it, position)
            }
        }
    }
}
