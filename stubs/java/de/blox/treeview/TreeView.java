// Stand-in for the de.blox.treeview library (TreeView), written from this app's calls only.
package de.blox.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's tree top to bottom: one adapter view per node, each node centred over its
 * children, with lines from each node's bottom centre to its children's top centres.
 */
public class TreeView extends ViewGroup {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int siblingSeparation, levelSeparation;
    private final List<Integer> rows = new ArrayList<>();
    private BaseTreeAdapter<?> adapter;
    private int dx, dy;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(i, null, TreeView.this));
            }
            requestLayout();
            invalidate();
        }
    };

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        siblingSeparation = (int) (16 * density);
        levelSeparation = (int) (48 * density);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
    }

    public void setAdapter(BaseTreeAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    private int nodeCount() {
        return adapter == null ? 0 : Math.min(getChildCount(), adapter.getCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < nodeCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, any, any);
            adapter.getItem(i).width = child.getMeasuredWidth();
            adapter.getItem(i).height = child.getMeasuredHeight();
        }
        int width = 0, height = 0;
        rows.clear();
        if (nodeCount() > 0) {
            TreeNode root = adapter.getItem(0);
            width = measure(root, 0);
            int[] tops = new int[rows.size()];
            for (int i = 1; i < tops.length; i++) {
                tops[i] = tops[i - 1] + rows.get(i - 1) + levelSeparation;
            }
            place(root, 0, 0, tops);
            height = tops[tops.length - 1] + rows.get(tops.length - 1);
        }
        int w = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        // the tree is centred when the view is larger than it
        dx = getPaddingLeft() + Math.max(0, (w - getPaddingLeft() - getPaddingRight() - width) / 2);
        dy = getPaddingTop() + Math.max(0, (h - getPaddingTop() - getPaddingBottom() - height) / 2);
    }

    /** Records node's subtree width and its row's height. */
    private int measure(TreeNode node, int depth) {
        if (rows.size() <= depth) {
            rows.add(0);
        }
        rows.set(depth, Math.max(rows.get(depth), node.height));
        for (TreeNode child : node.children) {
            measure(child, depth + 1);
        }
        // Each subtree gets its own box, as wide as its widest level, so subtrees never share
        // columns; the library's Walker-style layout can move subtrees closer where their contours
        // allow.
        node.span = Math.max(node.width, width(node.children));
        return node.span;
    }

    private int width(List<TreeNode> nodes) {
        int width = 0;
        for (int i = 0; i < nodes.size(); i++) {
            width += nodes.get(i).span + (i > 0 ? siblingSeparation : 0);
        }
        return width;
    }

    private void place(TreeNode node, int x, int depth, int[] tops) {
        node.x = x + (node.span - node.width) / 2;
        node.y = tops[depth];
        x += (node.span - width(node.children)) / 2;
        for (TreeNode child : node.children) {
            place(child, x, depth + 1, tops);
            x += child.span + siblingSeparation;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < nodeCount(); i++) {
            TreeNode node = adapter.getItem(i);
            getChildAt(i).layout(dx + node.x, dy + node.y, dx + node.x + node.width, dy + node.y + node.height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < nodeCount(); i++) {
            TreeNode from = adapter.getItem(i);
            for (TreeNode to : from.children) {
                canvas.drawLine(dx + from.x + from.width / 2f, dy + from.y + from.height,
                        dx + to.x + to.width / 2f, dy + to.y, paint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
