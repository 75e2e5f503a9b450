/*
 * Intro step whose single button either opens the system Wi-Fi picker or moves on to
 * introFragment5, depending on flag. flag starts true, so a tap with that value replaces
 * frameLayout with introFragment5.
 */
package com.ralsator.thingzfirewall.fragments.introFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsator.thingzfirewall.R;

public class introFragment4 extends Fragment {
    Button btn;
    View view;
    boolean flag=true,flag2=false;
    FragmentManager fm;
    FragmentTransaction fragmentTransaction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_intro4,container,false);
        btn=view.findViewById(R.id.goToWifi);
        btn.setOnClickListener(view -> {
            // When flag is false, the system PICK_WIFI_NETWORK screen opens and flag becomes true,
            // so the next tap goes on to introFragment5.
            if(flag==false){
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                flag=true;
            }else {

                fm=getFragmentManager();
                fragmentTransaction=fm.beginTransaction();
                // Not added to the back stack, so Back will not return to this step.
                fragmentTransaction.replace(R.id.frameLayout,new introFragment5());
                fragmentTransaction.commit();
            }
        });
        return view;
    } @Override
      public void onResume() {
          super.onResume();

    }
}
