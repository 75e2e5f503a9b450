/*
 * Builds a vertical stepper from two parallel string arrays, pairing each title with the text at
 * the same index and numbering the steps from 1. Each text goes into a StepFragment through its
 * "text" argument. The stepper gets the support fragment manager so it can host those fragments.
 */
package com.ralsator.thingzfirewall.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ralsator.thingzfirewall.R
import com.ralsator.thingzfirewall.model.ItemList
import com.learnina.materialverticalstepper.verticalstepper.VerticalStepper

/**
 * Shows, step by step, how to forward the VPN's port on the home router to the firewall.
 */
class ConfigurePortActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_port)
        val titles = resources.getStringArray(R.array.configure_port_titles)
        val texts = resources.getStringArray(R.array.configure_port_texts)
        // Indices come from titles, so texts needs at least as many entries; index 0 gets the
        // label "1".
        val steps = titles.indices.map {
            // Passing the text as an argument, not a constructor parameter, lets a recreated
            // fragment still find it.
            ItemList(titles[it], "${it + 1}", StepFragment().apply { arguments = Bundle().apply { putString("text", texts[it]) } })
        }
        findViewById<VerticalStepper>(R.id.VS_ConfigurePort)!!.setCustomItemList(steps, supportFragmentManager)
    }

    fun onBack(view: View) = finish()
}

/**
 * One step's content: the text in its "text" argument.
 */
class StepFragment : Fragment() {
    /**
     * Builds a bare TextView in code; requireArguments throws if the fragment has no arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = requireArguments().getString("text") }
}
