// Stand-in for the de.blox.graphview library (GraphView), written from this app's calls only.
package de.blox.graphview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Gives GraphView one view per node of its graph; position i is the graph's node i. */
public abstract class GraphAdapter<VH extends GraphView.ViewHolder> extends BaseAdapter {
    private final Graph graph;

    public GraphAdapter(Graph graph) {
        this.graph = graph;
    }

    public Graph getGraph() {
        return graph;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH viewHolder, Object data, int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call and convertView is ignored; the library reuses a
        // given convertView and the holder kept in its tag.
        VH holder = onCreateViewHolder(parent, getItemViewType(position));
        onBindViewHolder(holder, getItem(position), position);
        return holder.itemView;
    }
}
