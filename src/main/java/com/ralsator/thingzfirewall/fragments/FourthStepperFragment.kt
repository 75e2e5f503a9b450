/*
 * Declares private argument-key constants, visible only inside this file.
 */
package com.ralsator.thingzfirewall.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
