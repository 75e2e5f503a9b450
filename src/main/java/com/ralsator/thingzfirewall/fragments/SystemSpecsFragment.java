/*
 * Fills a list of hardware items and sets up a RecyclerView to show them in a four-column grid.
 * onCreateView inflates the layout and then initViews calls initHardwareList, which makes one item
 * for each name with its fixed percentage and a single shared colour code.
 */
package com.ralsator.thingzfirewall.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.model.ChildBehaviourModel;

import java.util.ArrayList;
import java.util.List;

public class SystemSpecsFragment extends Fragment {
    View view;
    private List<ChildBehaviourModel> list;
    private RecyclerView rv_hardware, rv_security, rv_monitoring;

    /**
     * when fragment view created
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_system_specs, container, false);
        initViews();
        return view;
    }

    /**
     * initialize view UI components
     */
    private void initViews() {
        initHardwareList();
    }

    /**
     * initialize hardware list
     */
    private void initHardwareList() {
        // Local list, built up afresh each time the view is created.
        List<ChildBehaviourModel> list = new ArrayList<>();
        String[] name = {"CPU", "Disk", "Ram", "Temp"};
        // Paired with name by index, so CPU gets 2 and Temp gets 68.
        int[] percentage = {2, 46, 28, 68};

        rv_hardware = view.findViewById(R.id.rv_hardware_specs);
        // The bound of 4 must match the length of both name and percentage, or the loop throws.
        for (int i = 0; i < 4; i++) {
            ChildBehaviourModel childBehaviourModel = new ChildBehaviourModel();
            childBehaviourModel.setColorCode("#9d0a0e");
            childBehaviourModel.setName(name[i]);
            childBehaviourModel.setProgress(percentage[i]);
            list.add(childBehaviourModel);
        }
        // A span count of 4 puts all four items in one row.
        rv_hardware.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Tells the RecyclerView that changes to its items do not change its own size.
        rv_hardware.setHasFixedSize(true);
        // Lets the enclosing scrolling container handle scrolling instead of this list.
        rv_hardware.setNestedScrollingEnabled(false);
    }
}
