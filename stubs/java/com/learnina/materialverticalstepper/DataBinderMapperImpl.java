// Stands in for the com.learnina.materialverticalstepper library, which no registry serves: the
// mapper its data binding compiler would generate, here for its one layout, vertical_stepper.
package com.learnina.materialverticalstepper;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.learnina.materialverticalstepper.databinding.VerticalStepperBinding;

/**
 * Builds VerticalStepperBinding for R.layout.vertical_stepper; null for any other layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.vertical_stepper ? new VerticalStepperBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Always 0 here, where a generated mapper returns the layout id for vertical_stepper's
        // root tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
