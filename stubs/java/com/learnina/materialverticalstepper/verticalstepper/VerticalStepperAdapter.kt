// Stands in for the com.learnina.materialverticalstepper library, which no registry serves: the
// adapter behind VerticalStepper.
package com.learnina.materialverticalstepper.verticalstepper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.learnina.materialverticalstepper.R

/**
 * One row per step: its number and title, and below them the step's fragment while the step is
 * open. The first step starts open; a title tap opens that step and closes the others, or closes
 * it when it is open.
 */
class VerticalStepperAdapter(private val fragmentManager: FragmentManager) :
    ListAdapter<VerticalItem, VerticalStepperAdapter.Holder>(object : DiffUtil.ItemCallback<VerticalItem>() {
        override fun areItemsTheSame(oldItem: VerticalItem, newItem: VerticalItem) = oldItem.stepNumber == newItem.stepNumber
        override fun areContentsTheSame(oldItem: VerticalItem, newItem: VerticalItem) = oldItem == newItem
    }) {

    private var openPosition = 0

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val number = view.findViewById<TextView>(R.id.tv_step_number)!!
        val title = view.findViewById<TextView>(R.id.tv_step_title)!!
        val content = view.findViewById<FrameLayout>(R.id.fl_step_content)!!
        var fragment: Fragment? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.vertical_stepper_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val open = position == openPosition
        holder.number.text = item.stepNumber
        holder.title.text = item.title
        holder.title.setOnClickListener {
            openPosition = if (open) RecyclerView.NO_POSITION else holder.bindingAdapterPosition
            notifyDataSetChanged()
        }
        holder.content.visibility = if (open) View.VISIBLE else View.GONE
        release(holder)
        if (open) {
            // Only the open row's container carries the id, so the fragment goes into that one.
            holder.content.id = R.id.fl_step_content
            holder.fragment = item.fragment
            fragmentManager.beginTransaction().add(R.id.fl_step_content, item.fragment).commit()
        }
    }

    override fun onViewRecycled(holder: Holder) = release(holder)

    /** Takes the row's fragment out (rows are reused for other steps) and clears its container id. */
    private fun release(holder: Holder) {
        holder.content.id = View.NO_ID
        holder.fragment?.let { fragmentManager.beginTransaction().remove(it).commit() }
        holder.fragment = null
    }
}
