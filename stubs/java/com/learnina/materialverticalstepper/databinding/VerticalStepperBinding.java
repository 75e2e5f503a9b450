// Stands in for the com.learnina.materialverticalstepper library, which no registry serves: the
// binding its data binding compiler would generate for layout vertical_stepper.
package com.learnina.materialverticalstepper.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.learnina.materialverticalstepper.R;

/**
 * Binding of vertical_stepper: the list of steps. The layout has no variables.
 */
public class VerticalStepperBinding extends ViewDataBinding {
    public final RecyclerView rvStepper;

    public VerticalStepperBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        rvStepper = root.findViewById(R.id.rv_stepper);
    }

    @Override
    protected void executeBindings() {
    }

    /**
     * Does nothing here; a generated binding marks itself dirty and requests a rebind.
     */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
