/*
 * Holds two private argument-key strings, scoped to this file alone.
 */
package com.ralsator.thingzfirewall.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
