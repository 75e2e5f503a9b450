/*
 * Hosts a vertical stepper list inside a ConstraintLayout: construction inflates the data-bound
 * layout into this view, and setCustomItemList installs an adapter holding the given items, so no
 * steps appear until it is called.
 */
package com.learnina.materialverticalstepper.verticalstepper

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.learnina.materialverticalstepper.R
import com.learnina.materialverticalstepper.databinding.VerticalStepperBinding

class VerticalStepper@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var binding: VerticalStepperBinding

    init {

        // attachToRoot true makes the inflated layout a child of this ConstraintLayout.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.vertical_stepper,
            this,
            true
        )

        attrs?.let { binding.rvStepper.adapter }
    }

    fun setCustomItemList(listOfItem: List<VerticalItem>, fragmentManager: FragmentManager) {

        // Each call replaces the adapter, dropping any earlier list.
        binding.rvStepper.adapter = VerticalStepperAdapter(fragmentManager).apply {
            submitList(listOfItem)
        }
    }
}
