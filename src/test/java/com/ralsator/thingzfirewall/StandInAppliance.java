/*
 * Starts and stops the class named Appliance by reflection, because it sits in the default package
 * and a class in a named package can't import it. Each instance wraps the object that start
 * returned: state reads that object's private state field, and stop calls its stop method.
 */
package com.ralsator.thingzfirewall;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The stand-in appliance (stubs/appliance/Appliance.java, compiled with the tests) run in-process on
 * 127.0.0.1:5002, the port the app always calls, with a fresh copy of a state file.
 */
public final class StandInAppliance {
    public static final String SAMPLE_STATE = "stubs/appliance/state.json";

    private final Object appliance;

    private StandInAppliance(Object appliance) {
        this.appliance = appliance;
    }

    public static StandInAppliance start() throws Exception {
        return start(SAMPLE_STATE);
    }

    public static StandInAppliance start(String stateFile) throws Exception {
        // start(int, String) is static and takes the port and the state file path, so it is
        // invoked with a null target.
        Method start = Class.forName("Appliance").getMethod("start", int.class, String.class);
        return new StandInAppliance(start.invoke(null, 5002, stateFile));
    }

    /** The appliance's live state (the parsed state file), for a test to set up a case. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> state() throws Exception {
        // getDeclaredField with setAccessible reaches the private field, and the map returned is
        // the running object's own, so a test's edits reach the live appliance.
        java.lang.reflect.Field state = appliance.getClass().getDeclaredField("state");
        state.setAccessible(true);
        return (Map<String, Object>) state.get(appliance);
    }

    public void stop() throws Exception {
        appliance.getClass().getMethod("stop").invoke(appliance);
    }
}
