// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview;

import java.util.Objects;

/** A graph node holding one data object; nodes with equal data are the same node. */
public class Node {
    private final Object data;
    private int x, y, width, height;

    public Node(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && Objects.equals(data, ((Node) o).data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }
}
