/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralsator.thingzfirewall;

public class DataBindingTriggerClass {}
