package com.beldevo.tyco;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityAddPanelBinding;
import unnamed.ActivityLoginBinding;
import unnamed.ActivityPanelListBinding;
import unnamed.ActivityPanelLoginBinding;
import unnamed.ActivityPanelMainBinding;
import unnamed.ActivityRegisterBinding;
import unnamed.ActivityRegisterVerityBinding;
import unnamed.ActivitySelectLoginWayBinding;
import unnamed.ActivitySetPasswordBinding;
import unnamed.DataBinderMapper;
import unnamed.DataBindingComponent;
import unnamed.FragmentAlarmBinding;
import unnamed.FragmentNotificationBinding;
import unnamed.FragmentPanelDeviceBinding;
import unnamed.FragmentPanelEventBinding;
import unnamed.FragmentPanelHomeBinding;
import unnamed.FragmentPanelMainBinding;
import unnamed.FragmentPanelOutputBinding;
import unnamed.FragmentPanelSettingBinding;
import unnamed.FragmentPanelTimeSettingBinding;
import unnamed.FragmentTroublesBinding;
import unnamed.FragmentUserBinding;
import unnamed.ItemAlarmDateBinding;
import unnamed.ItemAlarmDetailBinding;
import unnamed.ItemDevicePgmsBinding;
import unnamed.ItemDeviceTypeBinding;
import unnamed.ItemDeviceZonesBinding;
import unnamed.ItemEventDateBinding;
import unnamed.ItemEventDetailBinding;
import unnamed.ItemHomeAutoDeviceBinding;
import unnamed.ItemHomeAutoDeviceLocationBinding;
import unnamed.ItemNotificationBinding;
import unnamed.ItemPanelsBinding;
import unnamed.ItemPartitionBinding;
import unnamed.ItemTroubleBinding;
import unnamed.ItemUserBinding;
import unnamed.ItemWarningBinding;
import unnamed.LayoutIds;
import unnamed.TycoActivityAccountBinding;
import unnamed.TycoFragmentBindChannelBinding;
import unnamed.TycoItemTvtChannelBinding;
import unnamed.TycoItemTvtDeviceBinding;
import unnamed.TycoQuickPanelPopupViewBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  // Maps layout resource ids to the local index used by getDataBinder.
  public static final SparseIntArray layoutIds = new SparseIntArray(40);

  static {
    // Each layout gets a distinct index from 1 upward, and each index must match its case label in
    // getDataBinder. Reusing an index would send two layouts to the same binding class, and the
    // tag check would then reject one of them. Indexing from 0 would make that layout look
    // unknown.
    layoutIds.put(LayoutIds.activity_add_panel, 1);

    layoutIds.put(LayoutIds.activity_login, 2);

    layoutIds.put(LayoutIds.activity_panel_list, 3);

    layoutIds.put(LayoutIds.activity_panel_login, 4);

    layoutIds.put(LayoutIds.activity_panel_main, 5);

    layoutIds.put(LayoutIds.activity_register, 6);

    layoutIds.put(LayoutIds.activity_register_verity, 7);

    layoutIds.put(LayoutIds.activity_select_login_way, 8);

    layoutIds.put(LayoutIds.activity_set_password, 9);

    layoutIds.put(LayoutIds.fragment_alarm, 10);

    layoutIds.put(LayoutIds.fragment_notification, 11);

    layoutIds.put(LayoutIds.fragment_panel_device, 12);

    layoutIds.put(LayoutIds.fragment_panel_event, 13);

    layoutIds.put(LayoutIds.fragment_panel_home, 14);

    layoutIds.put(LayoutIds.fragment_panel_main, 15);

    layoutIds.put(LayoutIds.fragment_panel_output, 16);

    layoutIds.put(LayoutIds.fragment_panel_setting, 17);

    layoutIds.put(LayoutIds.fragment_panel_time_setting, 18);

    layoutIds.put(LayoutIds.fragment_troubles, 19);

    layoutIds.put(LayoutIds.fragment_user, 20);

    layoutIds.put(LayoutIds.item_alarm_date, 21);

    layoutIds.put(LayoutIds.item_alarm_detail, 22);

    layoutIds.put(LayoutIds.item_device_pgms, 23);

    layoutIds.put(LayoutIds.item_device_type, 24);

    layoutIds.put(LayoutIds.item_device_zones, 25);

    layoutIds.put(LayoutIds.item_event_date, 26);

    layoutIds.put(LayoutIds.item_event_detail, 27);

    layoutIds.put(LayoutIds.item_home_auto_device, 28);

    layoutIds.put(LayoutIds.item_home_auto_device_loaction, 29);

    layoutIds.put(LayoutIds.item_notification, 30);

    layoutIds.put(LayoutIds.item_panels, 31);

    layoutIds.put(LayoutIds.item_partition, 32);

    layoutIds.put(LayoutIds.item_trouble, 33);

    layoutIds.put(LayoutIds.item_user, 34);

    layoutIds.put(LayoutIds.item_warning, 35);

    layoutIds.put(LayoutIds.tyco_activity_account, 36);

    layoutIds.put(LayoutIds.tyco_fragment_bind_channel, 37);

    layoutIds.put(LayoutIds.tyco_item_tvt_channel, 38);

    layoutIds.put(LayoutIds.tyco_item_tvt_device, 39);

    layoutIds.put(LayoutIds.tyco_quick_panel_popup_view, 40);

  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new me.hgj.jetpackmvvm.DataBinderMapperImpl());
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
      // Every index put in the static block (1 to 40) has a case here, so there is no default. Any
      // index added to the map needs a case, or the lookup falls through to return null.
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal "layout/" plus the layout name plus "_0" exactly. A view from
          // another layout that reaches this index is rejected with IllegalArgumentException
          // rather than bound with the wrong class. Each case below follows the same rule with its
          // own layout name.
          if ("layout/activity_add_panel_0".equals(tag)) {
            return new ActivityAddPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_panel is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_panel_list_0".equals(tag)) {
            return new ActivityPanelListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_panel_list is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_panel_login_0".equals(tag)) {
            return new ActivityPanelLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_panel_login is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_panel_main_0".equals(tag)) {
            return new ActivityPanelMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_panel_main is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/activity_register_verity_0".equals(tag)) {
            return new ActivityRegisterVerityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register_verity is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/activity_select_login_way_0".equals(tag)) {
            return new ActivitySelectLoginWayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_login_way is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/activity_set_password_0".equals(tag)) {
            return new ActivitySetPasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_password is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_alarm_0".equals(tag)) {
            return new FragmentAlarmBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_alarm is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_notification_0".equals(tag)) {
            return new FragmentNotificationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notification is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_panel_device_0".equals(tag)) {
            return new FragmentPanelDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_device is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_panel_event_0".equals(tag)) {
            return new FragmentPanelEventBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_event is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_panel_home_0".equals(tag)) {
            return new FragmentPanelHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_home is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_panel_main_0".equals(tag)) {
            return new FragmentPanelMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_main is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_panel_output_0".equals(tag)) {
            return new FragmentPanelOutputBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_output is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_panel_setting_0".equals(tag)) {
            return new FragmentPanelSettingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_setting is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_panel_time_setting_0".equals(tag)) {
            return new FragmentPanelTimeSettingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_panel_time_setting is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/fragment_troubles_0".equals(tag)) {
            return new FragmentTroublesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_troubles is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/fragment_user_0".equals(tag)) {
            return new FragmentUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/item_alarm_date_0".equals(tag)) {
            return new ItemAlarmDateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_date is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/item_alarm_detail_0".equals(tag)) {
            return new ItemAlarmDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_detail is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/item_device_pgms_0".equals(tag)) {
            return new ItemDevicePgmsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_pgms is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/item_device_type_0".equals(tag)) {
            return new ItemDeviceTypeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_type is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/item_device_zones_0".equals(tag)) {
            return new ItemDeviceZonesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_zones is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/item_event_date_0".equals(tag)) {
            return new ItemEventDateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_event_date is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/item_event_detail_0".equals(tag)) {
            return new ItemEventDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_event_detail is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/item_home_auto_device_0".equals(tag)) {
            return new ItemHomeAutoDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_auto_device is invalid. Received: " + tag);
        }
        case  29: {
          // The tag string and the map key both use the layout name as written in LayoutIds. The
          // binding class name is spelled differently, so renaming one side does not rename the
          // other.
          if ("layout/item_home_auto_device_loaction_0".equals(tag)) {
            return new ItemHomeAutoDeviceLocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_auto_device_loaction is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/item_notification_0".equals(tag)) {
            return new ItemNotificationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_notification is invalid. Received: " + tag);
        }
        case  31: {
          if ("layout/item_panels_0".equals(tag)) {
            return new ItemPanelsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_panels is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/item_partition_0".equals(tag)) {
            return new ItemPartitionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_partition is invalid. Received: " + tag);
        }
        case  33: {
          if ("layout/item_trouble_0".equals(tag)) {
            return new ItemTroubleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_trouble is invalid. Received: " + tag);
        }
        case  34: {
          if ("layout/item_user_0".equals(tag)) {
            return new ItemUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user is invalid. Received: " + tag);
        }
        case  35: {
          if ("layout/item_warning_0".equals(tag)) {
            return new ItemWarningBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_warning is invalid. Received: " + tag);
        }
        case  36: {
          if ("layout/tyco_activity_account_0".equals(tag)) {
            return new TycoActivityAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tyco_activity_account is invalid. Received: " + tag);
        }
        case  37: {
          if ("layout/tyco_fragment_bind_channel_0".equals(tag)) {
            return new TycoFragmentBindChannelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tyco_fragment_bind_channel is invalid. Received: " + tag);
        }
        case  38: {
          if ("layout/tyco_item_tvt_channel_0".equals(tag)) {
            return new TycoItemTvtChannelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tyco_item_tvt_channel is invalid. Received: " + tag);
        }
        case  39: {
          if ("layout/tyco_item_tvt_device_0".equals(tag)) {
            return new TycoItemTvtDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tyco_item_tvt_device is invalid. Received: " + tag);
        }
        case  40: {
          if ("layout/tyco_quick_panel_popup_view_0".equals(tag)) {
            return new TycoQuickPanelPopupViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tyco_quick_panel_popup_view is invalid. Received: " + tag);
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
}
