/*
 * Maps Android layout resource ids to the generated binding classes that the data binding runtime
 * should build. A static table turns each known layout id into a local constant from 1 to 10.
 * getDataBinder looks up that constant, checks the root view's tag against the one expected tag
 * string, and then constructs the matching binding. Layout ids missing from the table give null,
 * so the runtime can try other mappers, such as the one returned by collectDependencies.
 */
package com.cyvidor.mirror;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ConstraintBinding;
import app.ui.binding.HomeFragmentBinding;
import app.ui.binding.MineBinding;
import app.ui.binding.ModelBinding;
import app.ui.binding.RelativeScrollBinding;
import app.ui.binding.SettingBinding;
import app.ui.binding.SettingsFragmentBinding;
import app.ui.binding.SourceBinding;
import app.ui.binding.UsbBinding;
import app.ui.binding.WifiBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYABOUT = 1;

    private static final int LAYOUT_ACTIVITYABOUTEX = 2;

    private static final int LAYOUT_ACTIVITYMAIN = 3;

    private static final int LAYOUT_FRAGMENTMINE = 4;

    private static final int LAYOUT_FRAGMENTMIRRORING = 5;

    private static final int LAYOUT_FRAGMENTUSBMIRROR = 6;

    private static final int LAYOUT_FRAGMENTWIFIMIRROR = 7;

    private static final int LAYOUT_LAYOUTNSDDEVICELISTITEM = 8;

    private static final int LAYOUT_NSDDEVICESEARCHFRAGMENT = 9;

    private static final int LAYOUT_SETTINGFRAGMENT = 10;

    /**
     * Filled once in the static block below and sized for its ten entries. SparseIntArray.get
     * returns 0 for a missing key, which is why the local constants start at 1 and 0 means the
     * layout is not handled here.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    static {
        // The binding class names do not follow the layout names; for example, activity_about is
        // bound by SettingBinding and activity_main by ConstraintBinding. The switch in
        // getDataBinder is the only place that pairs them.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about_ex, LAYOUT_ACTIVITYABOUTEX);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mine, LAYOUT_FRAGMENTMINE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mirroring, LAYOUT_FRAGMENTMIRRORING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_usbmirror, LAYOUT_FRAGMENTUSBMIRROR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_wifimirror, LAYOUT_FRAGMENTWIFIMIRROR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_nsddevice_list_item, LAYOUT_LAYOUTNSDDEVICELISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nsd_device_search_fragment, LAYOUT_NSDDEVICESEARCHFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_fragment, LAYOUT_SETTINGFRAGMENT);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId) {
        // Example: R.layout.fragment_usbmirror maps to 6, which selects the UsbBinding case below.
        // An unknown id maps to 0, skips the switch and returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A view without a tag cannot be matched to any layout variant, so it is treated as an
            // error instead of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYABOUT: {
                    // Only the exact tag "layout/activity_about_0" is accepted. Any other tag on
                    // this layout throws instead of producing a binding, and every case below
                    // follows the same pattern.
                    if ("layout/activity_about_0".equals(tag)) {
                        return new SettingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYABOUTEX: {
                    if ("layout/activity_about_ex_0".equals(tag)) {
                        return new RelativeScrollBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_about_ex is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ConstraintBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMINE: {
                    if ("layout/fragment_mine_0".equals(tag)) {
                        return new MineBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMIRRORING: {
                    if ("layout/fragment_mirroring_0".equals(tag)) {
                        return new SourceBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_mirroring is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUSBMIRROR: {
                    if ("layout/fragment_usbmirror_0".equals(tag)) {
                        return new UsbBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_usbmirror is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTWIFIMIRROR: {
                    if ("layout/fragment_wifimirror_0".equals(tag)) {
                        return new WifiBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_wifimirror is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTNSDDEVICELISTITEM: {
                    if ("layout/layout_nsddevice_list_item_0".equals(tag)) {
                        return new ModelBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_nsddevice_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_NSDDEVICESEARCHFRAGMENT: {
                    if ("layout/nsd_device_search_fragment_0".equals(tag)) {
                        return new HomeFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for nsd_device_search_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_SETTINGFRAGMENT: {
                    if ("layout/setting_fragment_0".equals(tag)) {
                        return new SettingsFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for setting_fragment is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids that are absent from the table.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // Multi-root variant: a null or empty array returns null before any lookup. Only the first
        // view's tag is checked, and no case constructs a binding, so every path ends either in
        // null or in the missing-tag exception.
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
}
