// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview.tree;

import android.util.Size;

import de.blox.graphview.Graph;
import de.blox.graphview.Layout;
import de.blox.graphview.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays a graph out as a tree, top to bottom: each node is centred over its children, siblings are
 * siblingSeparation apart (subtreeSeparation when either has children), levels levelSeparation apart.
 * A node first reached from an earlier node becomes that node's child; unreached nodes start new trees.
 */
public class BuchheimWalkerAlgorithm implements Layout {
    private final BuchheimWalkerConfiguration config;
    private final Map<Node, List<Node>> children = new HashMap<>();
    private final Map<Node, Integer> spans = new HashMap<>();
    private final List<Integer> rows = new ArrayList<>();

    public BuchheimWalkerAlgorithm(BuchheimWalkerConfiguration configuration) {
        config = configuration;
    }

    @Override
    public Size run(Graph graph) {
        children.clear();
        spans.clear();
        rows.clear();
        List<Node> roots = new ArrayList<>();
        for (int i = 0; i < graph.getNodeCount(); i++) {
            Node node = graph.getNodeAtPosition(i);
            if (!children.containsKey(node)) {
                roots.add(node);
                measure(graph, node, 0);
            }
        }
        int[] tops = new int[rows.size()];
        for (int i = 1; i < tops.length; i++) {
            tops[i] = tops[i - 1] + rows.get(i - 1) + config.levelSeparation;
        }
        int x = 0;
        for (Node root : roots) {
            if (x > 0) {
                x += config.subtreeSeparation;
            }
            place(root, x, 0, tops);
            x += spans.get(root);
        }
        int height = tops.length == 0 ? 0 : tops[tops.length - 1] + rows.get(tops.length - 1);
        return new Size(x, height);
    }

    /** Collects node's children and records its subtree width and its row's height. */
    private int measure(Graph graph, Node node, int depth) {
        List<Node> kids = new ArrayList<>();
        children.put(node, kids);
        if (rows.size() <= depth) {
            rows.add(0);
        }
        rows.set(depth, Math.max(rows.get(depth), node.getHeight()));
        for (Node next : graph.successorsOf(node)) {
            if (!children.containsKey(next)) {
                kids.add(next);
                measure(graph, next, depth + 1);
            }
        }
        // Each subtree gets its own box, as wide as its widest level, so boxes never overlap; the
        // library's Buchheim–Walker layout shifts subtrees together by their contours, which can
        // give a narrower tree.
        int span = Math.max(node.getWidth(), width(kids));
        spans.put(node, span);
        return span;
    }

    private int gap(Node a, Node b) {
        return children.get(a).isEmpty() && children.get(b).isEmpty()
                ? config.siblingSeparation : config.subtreeSeparation;
    }

    private int width(List<Node> nodes) {
        int width = 0;
        for (int i = 0; i < nodes.size(); i++) {
            width += spans.get(nodes.get(i)) + (i > 0 ? gap(nodes.get(i - 1), nodes.get(i)) : 0);
        }
        return width;
    }

    private void place(Node node, int left, int depth, int[] tops) {
        int span = spans.get(node);
        node.setPosition(left + (span - node.getWidth()) / 2, tops[depth]);
        List<Node> kids = children.get(node);
        int x = left + (span - width(kids)) / 2;
        for (int i = 0; i < kids.size(); i++) {
            if (i > 0) {
                x += gap(kids.get(i - 1), kids.get(i));
            }
            place(kids.get(i), x, depth + 1, tops);
            x += spans.get(kids.get(i));
        }
    }
}
