/*
 * Second intro step, whose Next button swaps frameLayout over to introFragment3.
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

public class introFragment2 extends Fragment {
    Button btn_next;
    FragmentManager fm;
    FragmentTransaction fragmentTransaction;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_intro2, container, false);
        btn_next = view.findViewById(R.id.next2);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fm = getFragmentManager();
                fragmentTransaction = fm.beginTransaction();
                // The transaction is not added to the back stack, so Back will not return to this
                // step, and it needs the fragment to be attached when clicked because it uses
                // getFragmentManager().
                fragmentTransaction.replace(R.id.frameLayout, new introFragment3());
                fragmentTransaction.commit();
            }
        });
        return view;
    }
}
