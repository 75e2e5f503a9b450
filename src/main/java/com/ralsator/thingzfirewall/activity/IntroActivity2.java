/*
 * Shows the first intro fragment inside R.id.frameLayout while the "AppTour" preference is false.
 * Otherwise it forwards to the splash screen when Constants.MY_IP is empty, or to the dashboard.
 * No code in this class sets "AppTour". onResume reads the flag again and finishes the activity
 * once it is true, so a value written elsewhere while the tour runs closes this screen on the next
 * resume.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.fragments.introFragments.introFragment1;
import com.ralsator.thingzfirewall.util.Constants;

public class IntroActivity2 extends AppCompatActivity {
    private SharedPreferences sharedPreferences;

    boolean tourFlag = false;

    /*Fragment*/
    FragmentManager fm;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro2_tour1);

        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);

        tourFlag = sharedPreferences.getBoolean("AppTour", false);

        if (!tourFlag) {
            fm = getSupportFragmentManager();
            fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, new introFragment1());
            fragmentTransaction.commit();
        } else {
            if (tourFlag && Constants.MY_IP.equals("")) {
                startActivity(new Intent(this, SplashScreenActivity.class));
            } else if (tourFlag) {
                startActivity(new Intent(this, DashboardActivity.class));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read fresh from preferences rather than from tourFlag, so a change made while this
        // activity was paused is seen.
        if (sharedPreferences.getBoolean("AppTour", false)) {
            finish();
        }
    }
}
