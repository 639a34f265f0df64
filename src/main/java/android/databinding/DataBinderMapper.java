/*
 * Lets the data binding library turn a layout id or a root view's tag into a binding. Only the
 * activity_game layout is known: it maps to ActivityGameBinding, and any other layout, tag or
 * multi-root inflation yields null or 0.
 */
package android.databinding;

import android.view.View;

import com.a99.android.deepfakes.BR;
import com.a99.android.deepfakes.R;
import com.a99.android.deepfakes.databinding.ActivityGameBinding;

// What the data binding compiler generates for the app's one bound layout, written by hand as BR.java is.
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_game) {
            return new ActivityGameBinding(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // Any tag other than activity_game's root tag gives 0, meaning no known layout.
        return "layout/activity_game_0".equals(tag) ? R.layout.activity_game : 0;
    }

    String convertBrIdToString(int id) {
        return id == BR._all ? "_all" : null;
    }
}
