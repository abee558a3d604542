/*
 * Resolves the adjust panel and custom colour dialog layouts, first from a root view's tag to a
 * layout id, then from that id to its binding; any other layout gets null or 0.
 */
package android.databinding;

import android.view.View;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.databinding.AdjustPanelBinding;
import net.zenverio.bluenight.databinding.CustomColorDialogBinding;

/**
 * Maps the app's bound layouts to their binding classes.
 * (The data binding compiler would generate this class.)
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 17;

    /**
     * Null tells the caller the layout has no binding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        if (layoutId == R.layout.adjust_panel) {
            return AdjustPanelBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.custom_color_dialog) {
            return CustomColorDialogBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        return null;
    }

    /**
     * Tags read "layout/<name>_0". An unknown tag gives 0, which is never a valid resource id.
     */
    int getLayoutId(String tag) {
        if ("layout/adjust_panel_0".equals(tag)) {
            return R.layout.adjust_panel;
        } else if ("layout/custom_color_dialog_0".equals(tag)) {
            return R.layout.custom_color_dialog;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
