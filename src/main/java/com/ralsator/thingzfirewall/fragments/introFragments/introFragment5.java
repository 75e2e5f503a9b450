/*
 * Last intro step, which shows btn_checked only when a host name is saved and ends the tour from
 * its scan button. Pressing scan stores "AppTour" as true and starts SplashScreenActivity.
 * introFragment1 reads that flag, so later launches skip the intro.
 */
package com.ralsator.thingzfirewall.fragments.introFragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ralsator.thingzfirewall.activity.SplashScreenActivity;
import com.ralsator.thingzfirewall.util.Constants;

public class introFragment5 extends Fragment {
    Button btn,btn_checked;
    View view;
    boolean flag=true,flag2=false;
    FragmentManager fm;
    FragmentTransaction  fragmentTransaction;
    private SharedPreferences sharedPreferences;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_intro5,container,false);
        btn=view.findViewById(R.id.scanQr);
        btn_checked=view.findViewById(R.id.btn_checked);
        sharedPreferences=getContext().getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        // A missing key reads back as the empty default, and the visibility check below relies on
        // this.
        String hostName=sharedPreferences.getString("hostName","");
        // Made once here and captured by the click lambda, which uses it to write the flag.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // GONE also removes btn_checked from the layout, not just hides it.
        if(hostName.equals(""))
            btn_checked.setVisibility(View.GONE);
            else
            btn_checked.setVisibility(View.VISIBLE);

        btn.setOnClickListener(view -> {
            // apply() writes in the background, so the flag may not be on disk yet when the next
            // activity starts; it is still visible at once through this same preferences object.
            editor.putBoolean("AppTour", true).apply();
            startActivity(new Intent(getContext(), SplashScreenActivity.class));
        });
        return view;
    }

}
