/*
 * Abstract data-binding class for the activity_blocklist2 layout. It holds each view that has an
 * id as a public final field and offers static factories that inflate or bind the layout. The
 * data-binding runtime creates the concrete subclass and calls the protected constructor, which
 * assigns every field exactly once. Callers use inflate to create a new view tree, or bind to wrap
 * a view tree that already exists. The two-argument inflate and the one-argument bind pass
 * DataBindingUtil's default component to their deprecated overloads, which take the component
 * explicitly.
 */
package com.ralsator.thingzfirewall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsator.thingzfirewall.R;

public abstract class ActivityBlocklist2Binding extends ViewDataBinding {
  /**
   * Each field holds the view with the matching id in activity_blocklist2. The field names are the
   * ids with underscores removed, for example CV_no_item_found becomes CVNoItemFound.
   */
  @NonNull
  public final ScrollView CVNoItemFound;

  @NonNull
  public final ImageView IVBack;

  @NonNull
  public final ImageView IVRefresh;

  @NonNull
  public final ImageView IVRefreshExternalPorts;

  @NonNull
  public final LinearLayout LLFlowa;

  @NonNull
  public final LinearLayout LLNoPendingAttack;

  @NonNull
  public final RecyclerView RVBlocklist;

  @NonNull
  public final SwipeRefreshLayout SRDeviceSetup;

  @NonNull
  public final TextView TVCancel;

  @NonNull
  public final TextView TVReload;

  @NonNull
  public final TextView TVReload1;

  @NonNull
  public final TextView TVSelectAll;

  @NonNull
  public final TextView TVSelectedCount;

  @NonNull
  public final TextView TVThemeNoitem;

  @NonNull
  public final TextView TVTitle;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final Button blockButton;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView optionsMenu;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final Button unblockButton;

  /**
   * The order of the view parameters must match the casts in the subclass's super call, because
   * the views are passed by position. _localFieldCount tells ViewDataBinding how many observable
   * fields to track.
   */
  protected ActivityBlocklist2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView CVNoItemFound, ImageView IVBack, ImageView IVRefresh,
      ImageView IVRefreshExternalPorts, LinearLayout LLFlowa, LinearLayout LLNoPendingAttack,
      RecyclerView RVBlocklist, SwipeRefreshLayout SRDeviceSetup, TextView TVCancel,
      TextView TVReload, TextView TVReload1, TextView TVSelectAll, TextView TVSelectedCount,
      TextView TVThemeNoitem, TextView TVTitle, RelativeLayout actionBar, Button blockButton,
      Button button, ImageView optionsMenu, RelativeLayout toolbar, Button unblockButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.CVNoItemFound = CVNoItemFound;
    this.IVBack = IVBack;
    this.IVRefresh = IVRefresh;
    this.IVRefreshExternalPorts = IVRefreshExternalPorts;
    this.LLFlowa = LLFlowa;
    this.LLNoPendingAttack = LLNoPendingAttack;
    this.RVBlocklist = RVBlocklist;
    this.SRDeviceSetup = SRDeviceSetup;
    this.TVCancel = TVCancel;
    this.TVReload = TVReload;
    this.TVReload1 = TVReload1;
    this.TVSelectAll = TVSelectAll;
    this.TVSelectedCount = TVSelectedCount;
    this.TVThemeNoitem = TVThemeNoitem;
    this.TVTitle = TVTitle;
    this.actionBar = actionBar;
    this.blockButton = blockButton;
    this.button = button;
    this.optionsMenu = optionsMenu;
    this.toolbar = toolbar;
    this.unblockButton = unblockButton;
  }

  /**
   * Inflates with no parent and reads the component from DataBindingUtil.getDefaultComponent,
   * which is null unless one has been set.
   */
  @NonNull
  public static ActivityBlocklist2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot behave as in LayoutInflater.inflate. Passing a root lets the layout's
   * parameters be resolved against that parent.
   */
  @NonNull
  public static ActivityBlocklist2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBlocklist2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding the runtime creates for it, cast
    // to this type.
    return ViewDataBinding.<ActivityBlocklist2Binding>inflateInternal(inflater, R.layout.activity_blocklist2, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityBlocklist2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null root and false for attachToRoot, so the new tree is neither attached nor given
    // layout parameters from a parent.
    return ViewDataBinding.<ActivityBlocklist2Binding>inflateInternal(inflater, R.layout.activity_blocklist2, null, false, component);
  }

  /**
   * Wraps a view that is already inflated, which must be the root of activity_blocklist2.
   */
  public static ActivityBlocklist2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBlocklist2Binding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a general ViewDataBinding, so the result is cast to this type.
    return (ActivityBlocklist2Binding)bind(component, view, R.layout.activity_blocklist2);
  }
}
