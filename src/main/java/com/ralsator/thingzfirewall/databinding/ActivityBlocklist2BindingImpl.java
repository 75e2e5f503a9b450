/*
 * Concrete binding for activity_blocklist2 that locates the layout's views once and has no
 * expressions to evaluate. mapBindings walks the view tree and fills an array of slots, using
 * sViewsWithIds to send each view id to its slot. Slot 0 is the root ConstraintLayout. The private
 * constructor casts each slot into the matching superclass field. mDirtyFlags records whether a
 * rebind is pending: invalidateAll sets it and requests a rebind, and executeBindings clears it
 * without touching any view.
 */
package com.ralsator.thingzfirewall.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;

public class ActivityBlocklist2BindingImpl extends ActivityBlocklist2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts to map.
        sIncludes = null;
        // The slot numbers here must match the indices cast in the private constructor, for
        // example R.id.RV_Blocklist goes to slot 21 and becomes RVBlocklist.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.block_button, 1);
        sViewsWithIds.put(R.id.button, 2);
        sViewsWithIds.put(R.id.unblock_button, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.IV_Back, 5);
        sViewsWithIds.put(R.id.TV_title, 6);
        sViewsWithIds.put(R.id.optionsMenu, 7);
        sViewsWithIds.put(R.id.actionBar, 8);
        sViewsWithIds.put(R.id.TV_select_all, 9);
        sViewsWithIds.put(R.id.TV_selected_count, 10);
        sViewsWithIds.put(R.id.TV_cancel, 11);
        sViewsWithIds.put(R.id.CV_no_item_found, 12);
        sViewsWithIds.put(R.id.TV_Theme_noitem, 13);
        sViewsWithIds.put(R.id.IV_Refresh, 14);
        sViewsWithIds.put(R.id.TV_reload, 15);
        sViewsWithIds.put(R.id.LL_NoPendingAttack, 16);
        sViewsWithIds.put(R.id.IV_RefreshExternalPorts, 17);
        sViewsWithIds.put(R.id.TV_reload1, 18);
        sViewsWithIds.put(R.id.LL_Flowa, 19);
        sViewsWithIds.put(R.id.SR_DeviceSetup, 20);
        sViewsWithIds.put(R.id.RV_Blocklist, 21);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityBlocklist2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 22 covers the 21 id-mapped views plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityBlocklist2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed as local field count means no observable objects are registered for change
        // tracking.
        super(bindingComponent, root, 0
            , (ScrollView) bindings[12]
            , (ImageView) bindings[5]
            , (ImageView) bindings[14]
            , (ImageView) bindings[17]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[16]
            , (RecyclerView) bindings[21]
            , (SwipeRefreshLayout) bindings[20]
            , (TextView) bindings[11]
            , (TextView) bindings[15]
            , (TextView) bindings[18]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[13]
            , (TextView) bindings[6]
            , (RelativeLayout) bindings[8]
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (ImageView) bindings[7]
            , (RelativeLayout) bindings[4]
            , (Button) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root view's tag is cleared. setRootTag then records this binding on root, so a later
        // lookup on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass of executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only while holding this object's lock.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The value is ignored for every variable id, and the call always reports it as set.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole binding pass, because there are no view values to
            // update.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts as all ones, then is replaced by 0x1 when the constructor calls invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
