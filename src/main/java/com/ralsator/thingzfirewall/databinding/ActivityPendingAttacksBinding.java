/*
 * Abstract data-binding class for the activity_pending_attacks layout. It holds each view that has
 * an id as a public final field, including a FloatingActionButton and a RecyclerView, and offers
 * static factories to inflate or bind the layout. The data-binding runtime creates the concrete
 * subclass and calls the protected constructor, which assigns every field exactly once. Callers
 * use inflate to create a new view tree, or bind to wrap an existing root view. The short
 * overloads pass DataBindingUtil's default component to deprecated overloads that take the
 * component explicitly.
 */
package com.ralsator.thingzfirewall.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralsator.thingzfirewall.R;

public abstract class ActivityPendingAttacksBinding extends ViewDataBinding {
  /**
   * Each field holds the view with the matching id in activity_pending_attacks, named by removing
   * underscores from that id.
   */
  @NonNull
  public final ScrollView CVNoItemFound;

  @NonNull
  public final FloatingActionButton FBDeleteNotifications;

  @NonNull
  public final ImageView IVBack;

  @NonNull
  public final ImageView IVRefresh;

  @NonNull
  public final LinearLayout LLFlowa;

  @NonNull
  public final LinearLayout LLNoPendingAttack;

  @NonNull
  public final RecyclerView RVAIThreats;

  @NonNull
  public final SwipeRefreshLayout SRDeviceSetup;

  @NonNull
  public final TextView TVCancel;

  @NonNull
  public final TextView TVReload;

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
  public final ImageView optionsMenu;

  @NonNull
  public final RelativeLayout toolbar;

  /**
   * The subclass passes views by position, so this parameter order must match the order of its
   * arguments. _localFieldCount sets how many observable fields ViewDataBinding tracks.
   */
  protected ActivityPendingAttacksBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollView CVNoItemFound,
      FloatingActionButton FBDeleteNotifications, ImageView IVBack, ImageView IVRefresh,
      LinearLayout LLFlowa, LinearLayout LLNoPendingAttack, RecyclerView RVAIThreats,
      SwipeRefreshLayout SRDeviceSetup, TextView TVCancel, TextView TVReload, TextView TVSelectAll,
      TextView TVSelectedCount, TextView TVThemeNoitem, TextView TVTitle,
      RelativeLayout actionBar, ImageView optionsMenu, RelativeLayout toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.CVNoItemFound = CVNoItemFound;
    this.FBDeleteNotifications = FBDeleteNotifications;
    this.IVBack = IVBack;
    this.IVRefresh = IVRefresh;
    this.LLFlowa = LLFlowa;
    this.LLNoPendingAttack = LLNoPendingAttack;
    this.RVAIThreats = RVAIThreats;
    this.SRDeviceSetup = SRDeviceSetup;
    this.TVCancel = TVCancel;
    this.TVReload = TVReload;
    this.TVSelectAll = TVSelectAll;
    this.TVSelectedCount = TVSelectedCount;
    this.TVThemeNoitem = TVThemeNoitem;
    this.TVTitle = TVTitle;
    this.actionBar = actionBar;
    this.optionsMenu = optionsMenu;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityPendingAttacksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, using DataBindingUtil's default component, which is null unless one
    // has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot have the same meaning as in LayoutInflater.inflate.
   */
  @NonNull
  public static ActivityPendingAttacksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPendingAttacksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates activity_pending_attacks and returns the runtime's binding for it,
    // typed as this class.
    return ViewDataBinding.<ActivityPendingAttacksBinding>inflateInternal(inflater, R.layout.activity_pending_attacks, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityPendingAttacksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false for attachToRoot, the tree is neither attached nor given parent
    // layout parameters.
    return ViewDataBinding.<ActivityPendingAttacksBinding>inflateInternal(inflater, R.layout.activity_pending_attacks, null, false, component);
  }

  /**
   * Wraps an existing view, which must be the root of activity_pending_attacks.
   */
  public static ActivityPendingAttacksBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPendingAttacksBinding bind(@NonNull View view, @Nullable Object component) {
    // The inherited bind returns a general ViewDataBinding, so the result is cast to this type.
    return (ActivityPendingAttacksBinding)bind(component, view, R.layout.activity_pending_attacks);
  }
}
