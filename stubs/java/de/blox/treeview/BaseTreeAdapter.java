// Stand-in for the de.blox.treeview library (TreeView), written from this app's calls only.
package de.blox.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives TreeView one view per node, inflated from the layout given: positions go level by level
 * from the root (0), and onBindViewHolder gets the node's data.
 */
public abstract class BaseTreeAdapter<VH> extends BaseAdapter {
    private final Context context;
    private final int layoutRes;
    private final List<TreeNode> nodes = new ArrayList<>();

    public BaseTreeAdapter(Context context, @LayoutRes int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public abstract VH onCreateViewHolder(View view);

    public abstract void onBindViewHolder(VH viewHolder, Object data, int position);

    /** Shows the tree under root in place of the previous one. */
    public void setRootNode(TreeNode root) {
        nodes.clear();
        nodes.add(root);
        for (int i = 0; i < nodes.size(); i++) {
            nodes.addAll(nodes.get(i).children);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view and holder are inflated on every call and convertView is ignored; the library
        // reuses a given convertView and the holder kept in its tag.
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        onBindViewHolder(onCreateViewHolder(view), nodes.get(position).getData(), position);
        return view;
    }
}
