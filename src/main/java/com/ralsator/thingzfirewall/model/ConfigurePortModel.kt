/*
 * Holds one port-configuration step's text and number, hidden by default.
 */
package com.ralsator.thingzfirewall.model

class ConfigurePortModel( var detail: String,var stepNumber: String,var Visible: Boolean=false)
