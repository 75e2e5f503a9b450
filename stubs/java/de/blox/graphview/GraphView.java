// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the adapter's graph: one adapter view per node, placed by the Layout, with a line drawn
 * from each node's bottom centre to the top centre of every node its edges lead to.
 */
public class GraphView extends ViewGroup {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GraphAdapter<?> adapter;
    private Layout layout;
    private int dx, dy;

    /** Holds the view the adapter made for one node. */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        requestLayout();
    }

    public void setAdapter(GraphAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        requestLayout();
        invalidate();
    }

    private int nodeCount() {
        return adapter == null ? 0 : Math.min(getChildCount(), adapter.getGraph().getNodeCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0, height = 0;
        for (int i = 0; i < nodeCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, any, any);
            adapter.getGraph().getNodeAtPosition(i).setSize(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        if (layout != null && nodeCount() > 0) {
            Size size = layout.run(adapter.getGraph());
            width = size.getWidth();
            height = size.getHeight();
        }
        int w = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        // the drawing is centred when the view is larger than it
        dx = getPaddingLeft() + Math.max(0, (w - getPaddingLeft() - getPaddingRight() - width) / 2);
        dy = getPaddingTop() + Math.max(0, (h - getPaddingTop() - getPaddingBottom() - height) / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < nodeCount(); i++) {
            Node node = adapter.getGraph().getNodeAtPosition(i);
            int x = dx + node.getX(), y = dy + node.getY();
            getChildAt(i).layout(x, y, x + node.getWidth(), y + node.getHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < nodeCount(); i++) {
            Node from = adapter.getGraph().getNodeAtPosition(i);
            for (Node to : adapter.getGraph().successorsOf(from)) {
                canvas.drawLine(dx + from.getX() + from.getWidth() / 2f, dy + from.getY() + from.getHeight(),
                        dx + to.getX() + to.getWidth() / 2f, dy + to.getY(), paint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
