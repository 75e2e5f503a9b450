/*
 * Pairs a step's title and number with the fragment shown for it.
 */
package com.ralsator.thingzfirewall.model

import androidx.fragment.app.Fragment

data class ItemList(
    var title: String,
    var stepNumber: String,
    var fragment: Fragment
)
