/*
 * Shows a seven-slide AppIntro tour, then sends the user to QR scanning when Constants.MY_IP is
 * empty or to the dashboard otherwise, finishing itself either way. The boolean "tourStatus" in
 * the Constants.SP_APPLICATION preferences decides whether the tour appears: onCreate reads it and
 * leaves at once when it is true. Done stores true and Skip stores false. The editor created in
 * onCreate is the one the Skip and Done handlers write through, so those handlers depend on
 * onCreate having run first.
 */
package com.ralsator.thingzfirewall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroCustomLayoutFragment;
import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.util.Constants;

public class IntroActivity extends AppIntro {
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        // Kept as a field because onSkipPressed and onDonePressed write through it, and apply()
        // there persists each change asynchronously.
        editor = sharedPreferences.edit();

        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_first));
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_second));
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_third));
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_fourth));
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_fifth));
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_sixth));
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.slide_seventh));


        // OPTIONAL METHODS
        // Override bar/separator color.
        setIndicatorColor(
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.textColor));

        this.setColorDoneText(getResources().getColor(R.color.textColor));
        this.setNextArrowColor(getResources().getColor(R.color.textColor));
        this.setColorSkipButton(getResources().getColor(R.color.textColor));

        // Checked only after the slides and colors are set up, so a returning user still gets this
        // activity created briefly before it forwards them and finishes.
        if (sharedPreferences != null) {
            boolean chk = sharedPreferences.getBoolean("tourStatus", false);
            if (chk) {
                if (Constants.MY_IP.equals("")) {
                    startActivity(new Intent(this, QrScanActivity.class));
                } else {
                    startActivity(new Intent(this, DashboardActivity.class));
                }
                finish();
            }
        }
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skipping stores false, so the tour is shown again on the next launch; only Done turns it
        // off for later launches.
        editor.putBoolean("tourStatus", false).apply();
        if (Constants.MY_IP.equals("")) {
            startActivity(new Intent(this, QrScanActivity.class));
        } else {
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        // Storing true here makes the check in onCreate forward straight past the slides from now
        // on.
        editor.putBoolean("tourStatus", true).apply();
        if (Constants.MY_IP.equals("")) {
            startActivity(new Intent(this, QrScanActivity.class));
        } else {
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }
}
