// Stands in for the com.learnina.materialverticalstepper library, which no registry serves: its
// step item is the app's ItemList (title, step number, fragment).
package com.learnina.materialverticalstepper.verticalstepper

/**
 * One step of a VerticalStepper.
 */
typealias VerticalItem = com.ralsator.thingzfirewall.model.ItemList
