// Stand-in for the com.nightonke.jellytogglebutton library (JellyToggleButton), written from this app's calls only.
package com.nightonke.jellytogglebutton;

/** The change a JellyToggleButton reports: towards the right side (checked) or the left side. */
public enum State {
    /**
     * Only two values here; the library's State also has LEFT and RIGHT.
     */
    LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
