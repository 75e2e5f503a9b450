/*
 * Binds the pending-attacks screen's layout to typed view fields, with no layout variables or
 * expressions to evaluate. The static table gives each view id a slot in the binding array. The
 * public constructor has mapBindings fill an 18-slot array, and the private one casts each slot to
 * its view type and hands the views to the superclass in a fixed order. The dirty flags only
 * record that a rebind is pending: invalidateAll sets them, executeBindings clears them and
 * hasPendingBindings reports them.
 */
package com.ralsator.thingzfirewall.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralsator.thingzfirewall.R;

public class ActivityPendingAttacksBindingImpl extends ActivityPendingAttacksBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is not listed because mapBindings puts the root ConstraintLayout there; the 17 ids
     * take slots 1 to 17.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.IV_Back, 2);
        sViewsWithIds.put(R.id.TV_title, 3);
        sViewsWithIds.put(R.id.optionsMenu, 4);
        sViewsWithIds.put(R.id.actionBar, 5);
        sViewsWithIds.put(R.id.TV_select_all, 6);
        sViewsWithIds.put(R.id.TV_selected_count, 7);
        sViewsWithIds.put(R.id.TV_cancel, 8);
        sViewsWithIds.put(R.id.CV_no_item_found, 9);
        sViewsWithIds.put(R.id.TV_Theme_noitem, 10);
        sViewsWithIds.put(R.id.IV_Refresh, 11);
        sViewsWithIds.put(R.id.TV_reload, 12);
        sViewsWithIds.put(R.id.LL_NoPendingAttack, 13);
        sViewsWithIds.put(R.id.LL_Flowa, 14);
        sViewsWithIds.put(R.id.SR_DeviceSetup, 15);
        sViewsWithIds.put(R.id.RV_AIThreats, 16);
        sViewsWithIds.put(R.id.FB_deleteNotifications, 17);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPendingAttacksBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 18 passed here must equal the highest slot in sViewsWithIds plus one, or mapBindings
        // would have no room for slot 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityPendingAttacksBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order, which is not slot
        // order; for example, slot 9 goes first and slot 1 goes last. The 0 is the number of
        // observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[9]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[17]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[15]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that the first pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The layout has no variables, so the single bit 0x1 stands for the whole binding.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The check runs under the same lock that invalidateAll and executeBindings use to
            // write the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so any id is accepted and ignored, and the method
        // returns true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so this only resets the flags, and hasPendingBindings then
            // returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
