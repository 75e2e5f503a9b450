/*
 * First intro screen, which either leads into the intro steps or skips to SplashScreenActivity. It
 * reads the "AppTour" flag from the app's private preferences, and if the flag is set it starts
 * SplashScreenActivity straight away. Welcome replaces the content of frameLayout with
 * introFragment2. No Thanks starts SplashScreenActivity without setting the flag, so this screen
 * comes up again next time.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.activity.SplashScreenActivity;
import com.ralsator.thingzfirewall.util.Constants;

public class introFragment1 extends Fragment {
    Button btn_welcome;
    TextView btn_noThanks;
    Boolean appTour=false;
    View view;
    FragmentManager fm;
    FragmentTransaction fragmentTransaction;
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_intro1,container,false);

        btn_welcome=view.findViewById(R.id.welcome);
        btn_noThanks=view.findViewById(R.id.no);
        sharedPreferences=getContext().getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        // Defaults to false, so the intro shows until something stores true under "AppTour".
        appTour=sharedPreferences.getBoolean("AppTour",false);
        if(appTour){
            // The view is still built and returned after this call, because nothing here finishes
            // the host activity.
            startActivity(new Intent(getContext(),SplashScreenActivity.class));
        }
        btn_welcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fm=getFragmentManager();
                fragmentTransaction=fm.beginTransaction();
                // replace removes this fragment from frameLayout, and because the transaction is
                // not added to the back stack, Back does not bring it back.
                fragmentTransaction.replace(R.id.frameLayout,new introFragment2());
                fragmentTransaction.commit();

            }
        });
        btn_noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SplashScreenActivity.class));
            }
        });
        return view;
    }
}
