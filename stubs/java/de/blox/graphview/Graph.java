// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Directed graph: nodes in the order they were first added, each with its outgoing edges. */
public class Graph {
    private final List<Node> nodes = new ArrayList<>();
    private final Map<Node, List<Node>> successors = new HashMap<>();

    /** Adds an edge, adding either node first if no equal node is in the graph yet. */
    public void addEdge(Node source, Node target) {
        List<Node> next = successors.get(add(source));
        Node node = add(target);
        if (!next.contains(node)) {
            next.add(node);
        }
    }

    private Node add(Node node) {
        int i = nodes.indexOf(node);
        if (i >= 0) {
            return nodes.get(i);
        }
        nodes.add(node);
        successors.put(node, new ArrayList<>());
        return node;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public Node getNodeAtPosition(int position) {
        return nodes.get(position);
    }

    public boolean hasNodes() {
        return !nodes.isEmpty();
    }

    /** The nodes the edges from node lead to, in the order the edges were added. */
    public List<Node> successorsOf(Node node) {
        List<Node> next = successors.get(node);
        return next == null ? new ArrayList<>() : next;
    }
}
