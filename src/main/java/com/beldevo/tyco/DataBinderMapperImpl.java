package com.beldevo.tyco;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityPanelLoginBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import unnamed.FragmentPanelHomeBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  // Maps layout resource ids to the local index used by getDataBinder.
  public static final SparseIntArray layoutIds = new SparseIntArray(40);

  static {
    // Each layout gets a distinct index from 1 upward, and each index must match its case label in
    // getDataBinder. Reusing an index would send two layouts to the same binding class, and the
    // tag check would then reject one of them. Indexing from 0 would make that layout look
    // unknown.
    layoutIds.put(R.layout.activity_panel_login, 4);

    layoutIds.put(R.layout.fragment_panel_home, 14);

  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an id that was never put, so 0 means this mapper does not
    // know the layout. That is why the local indexes start at 1 and why only positive values go on
    // to the switch.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read once and compared by value with equals, so a non-String tag never matches
      // and ends in the IllegalArgumentException of its case.
      final Object tag = view.getTag();
      // Only the root of a layout processed by data binding carries a tag. An untagged view for a
      // known layout id fails fast with a RuntimeException instead of returning null, which would
      // read as "unknown layout".
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every index put in the static block (4 and 14) has a case here, so there is no default. Any
      // index added to the map needs a case, or the lookup falls through to return null.
      switch(localizedLayoutId) {
        case  4: {
          // The tag must equal "layout/" plus the layout name plus "_0" exactly. A view from
          // another layout that reaches this index is rejected with IllegalArgumentException
          // rather than bound with the wrong class. Each case below follows the same rule with its
          // own layout name.
          if ("layout/activity_panel_login_0".equals(tag)) {
            return new ActivityPanelLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_panel_login is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_panel_home_0".equals(tag)) {
            return new FragmentPanelHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_home is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layout id absent from layoutIds. The caller gets null rather than an
    // exception, so an unknown layout is not treated as an error here.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the tags of later views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The layout id of a root tag ("layout/<name>_0"); 0 for a tag of no layout of this mapper.
   */
  @Override
  public int getLayoutId(String tag) {
    if ("layout/activity_panel_login_0".equals(tag)) {
      return R.layout.activity_panel_login;
    }
    if ("layout/fragment_panel_home_0".equals(tag)) {
      return R.layout.fragment_panel_home;
    }
    return 0;
  }

  /**
   * The bindings of this mapper take their view model through a setter, not by BR id, so no BR
   * id is theirs.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
