/*
 * Connects two layouts to their data binding classes. getDataBinder maps a layout resource id to a
 * local id and checks the root view's tag before it builds ActivityBlocklist2BindingImpl or
 * ActivityPendingAttacksBindingImpl. getLayoutId does the reverse lookup from tag to layout, and
 * convertBrIdToString turns BR ids back into names. collectDependencies lists the mappers of the
 * two libraries whose bindings the framework also consults.
 */
package com.ralsator.thingzfirewall;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralsator.thingzfirewall.databinding.ActivityBlocklist2BindingImpl;
import com.ralsator.thingzfirewall.databinding.ActivityPendingAttacksBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYBLOCKLIST2 = 1;

  private static final int LAYOUT_ACTIVITYPENDINGATTACKS = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_blocklist2, LAYOUT_ACTIVITYBLOCKLIST2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pending_attacks, LAYOUT_ACTIVITYPENDINGATTACKS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray returns 0 for a key it does not hold. The local ids start at 1, so an unknown
    // layout fails the > 0 test and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout must carry a tag, and its tag must exactly match "layout/<name>_0". A
        // missing tag throws RuntimeException and a different tag throws IllegalArgumentException.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBLOCKLIST2: {
          if ("layout/activity_blocklist2_0".equals(tag)) {
            return new ActivityBlocklist2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_blocklist2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPENDINGATTACKS: {
          if ("layout/activity_pending_attacks_0".equals(tag)) {
            return new ActivityPendingAttacksBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pending_attacks is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null in every case. For a known layout it first requires the first view to carry a
    // tag and throws if it has none.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null or unknown tag, and the R.layout id for each of the two known tags.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR ids 0 and 1 have names. Any other id gives null from the SparseArray.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.learnina.materialverticalstepper.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_blocklist2_0", R.layout.activity_blocklist2);
      sKeys.put("layout/activity_pending_attacks_0", R.layout.activity_pending_attacks);
    }
  }
}
