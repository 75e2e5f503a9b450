// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview;

import android.util.Size;

/** Places a graph's nodes. */
public interface Layout {
    /** Sets every node's position from the sizes already set on the nodes; returns the drawing's size. */
    Size run(Graph graph);
}
