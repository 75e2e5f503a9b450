/*
 * Third page of the intro sequence: its next button replaces whatever fragment is in the host's
 * frameLayout container with a new introFragment4. The transaction is not added to the back stack,
 * so Back does not return to this page.
 */
package com.ralsator.thingzfirewall.fragments.introFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsator.thingzfirewall.R;

/**
 * Third intro page; its button moves the tour on to introFragment4.
 */
public class introFragment3 extends Fragment {
    Button btn_next;
    FragmentManager fm;
    FragmentTransaction fragmentTransaction;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_intro3, container, false);
        btn_next = view.findViewById(R.id.next3);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager is looked up at click time, when the fragment is attached; the
                // frameLayout id must exist in the host activity's layout.
                fm = getFragmentManager();
                fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, new introFragment4());
                // commit schedules the replacement instead of running it at once; it happens on
                // the next pass of the main thread.
                fragmentTransaction.commit();
            }
        });
        return view;
    }
}
