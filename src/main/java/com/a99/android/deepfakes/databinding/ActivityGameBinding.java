/*
 * Looks up the views of activity_game once by id, so the activity reaches them as fields. The
 * layout binds no variables, so the binding hooks below do nothing beyond rebinding on request.
 */
package com.a99.android.deepfakes.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.a99.android.deepfakes.R;

// What the data binding compiler generates for activity_game (no variables), written by hand as BR.java is.
public class ActivityGameBinding extends ViewDataBinding {
    public final LinearLayout linGame;
    public final ImageView imageView1;
    public final LinearLayout linGameNoInternet;
    public final Button btnTryAgain;
    public final Button btnToMainMenu;

    public ActivityGameBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable fields this binding watches; the layout has none.
        super(bindingComponent, root, 0);
        linGame = root.findViewById(R.id.lin_game);
        imageView1 = root.findViewById(R.id.imageView1);
        linGameNoInternet = root.findViewById(R.id.lin_game_no_internet);
        btnTryAgain = root.findViewById(R.id.btnTryAgain);
        btnToMainMenu = root.findViewById(R.id.btnToMainMenu);
        // Tags the root view with this binding, so the library can return the same binding for
        // that view later.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is reported as not handled.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // There is nothing to bind, so this only schedules a rebind.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing can ever be set, so no binding is ever pending.
        return false;
    }
}
