/*
 * Shows the firewall's open-port report on two swipeable pages: internal devices and external
 * ports. iniViews resets the static lists, makes the segmented control and the pager follow each
 * other, and calls sendRequest. onJSONResponseListener parses the reply into internalList and
 * externalList and installs a new MyPagerAdapter. That adapter builds its fragments with no
 * arguments, so the data reaches them only through these public static fields. CURRENT_RESPONSE is
 * set before each request so the one shared callback knows which reply it is handling. The "Clear
 * all" menu path restarts the activity from starterIntent, which fetches the report again.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.fragments.ExternalPortFragment;
import com.ralsator.thingzfirewall.fragments.InternalPortFragment;
import com.ralsator.thingzfirewall.model.InternalPortsDetailsModel;
import com.ralsator.thingzfirewall.model.InternalPortsModel;
import com.ralsator.thingzfirewall.util.Constants;
import com.ralsator.thingzfirewall.util.JsonTaskFirewall;
import com.ralsator.thingzfirewall.util.NetworkModeSingleton;
import com.ralsator.thingzfirewall.util.Utility;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenPortsActivity extends AppCompatActivity implements View.OnClickListener, JsonTaskFirewall.JSONResponseListener {
    private ImageView IV_Back;
    private RadioButton RB_Internal, RB_External;
    private SegmentedGroup SG_Ports;
    /**
     * Page shown again after each reply: 0 is internal and 1 is external, the same indexes
     * MyPagerAdapter uses.
     */
    private int pagerPosition = 0;
    private ViewPager container_ports;
    private ImageView IV_ClearAll;
    /**
     * Public and static so the page fragments can reach them without arguments. iniViews replaces
     * both lists with new empty ones on each creation.
     */
    public static List<InternalPortsModel> internalList;
    public static List<InternalPortsDetailsModel> externalList;
    /**
     * Set only when the external array is non-empty, so after a reply with no external ports the
     * earlier value stays.
     */
    public static String externalIP = "";
    /**
     * Tag read by the reply switch: "URL_OPEN_PORTS" or "CLEAR_PORTS". Any other value makes the
     * reply fall to the default case and be ignored. Being static, one value is shared by all
     * instances.
     */
    public static String CURRENT_RESPONSE = "";
    /**
     * Captured at creation. Restarting with it reruns iniViews, which fetches the ports
     * again.
     */
    Intent starterIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        starterIntent = getIntent();
        setContentView(R.layout.activity_open_ports);
        iniViews();
        IV_Back.setOnClickListener(v -> finish());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A pager adopts the page fragments the system restored, so that the first reply's new
        // adapter replaces them with pages of the lists just fetched.
        container_ports.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * sendRequest
     * Fetch list of all open ports
     */

    private void sendRequest() {
        // The tag is set before the task starts so the reply goes to the port-parsing branch. Each
        // branch of the reply handler that handles this tag hides the progress dialog shown here.
        if (Utility.isWifiConnected(OpenPortsActivity.this)) {
            CURRENT_RESPONSE = "URL_OPEN_PORTS";
            Utility.showProgress(OpenPortsActivity.this);
            new JsonTaskFirewall(OpenPortsActivity.this, new JSONObject()).execute(Constants.URL_OPEN_PORT);
        } else {
            Utility.alertNoInternet(OpenPortsActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * sendClearRequest
     * Send the request to clear all ports
     */

    private void sendClearRequest() {
        if (Utility.isWifiConnected(OpenPortsActivity.this)) {
            Utility.showProgress(OpenPortsActivity.this);
            try {
                CURRENT_RESPONSE = "CLEAR_PORTS";
                // Both network modes request the same URL_Status. If the stored mode matches
                // neither constant, no request is sent. The CLEAR_PORTS tag routes the reply to
                // the branch that restarts the activity on success.
                if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttp)) {
                    new JsonTaskFirewall(OpenPortsActivity.this, new JSONObject()).execute(Constants.URL_Status);
                }else if(NetworkModeSingleton.getInstance().getNetworkMode(this, Constants.NetworkModeKey).equals(Constants.NetworkModeHttps)) {
                    new JsonTaskFirewall(OpenPortsActivity.this, new JSONObject()).execute(Constants.URL_Status);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Utility.alertNoInternet(OpenPortsActivity.this, getResources().getString(R.string.connection_failed), getResources().getString(R.string.no_internet_connection));
        }
    }

    /**
     * iniViews
     * This is to Initialize the Views
     */

    private void iniViews() {
        // The lists are recreated before any request, so after a restart from starterIntent they
        // stay empty until the new reply arrives.
        externalList = new ArrayList<>();
        internalList = new ArrayList<>();
        IV_Back = findViewById(R.id.IV_Back);
        RB_Internal = findViewById(R.id.RB_Internal);
        RB_External = findViewById(R.id.RB_External);
        IV_ClearAll = findViewById(R.id.clearAllPorts);
        IV_ClearAll.setOnClickListener(this);
        RB_External.setOnClickListener(this);
        RB_Internal.setOnClickListener(this);
        SG_Ports = findViewById(R.id.SG_Ports);
        container_ports = findViewById(R.id.container_ports);

        // Swipes update the segmented control, and onClick below moves the pager when a button is
        // tapped, so both show the same page either way.
        container_ports.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    SG_Ports.check(R.id.RB_External);
                } else if (position == 0) {
                    SG_Ports.check(R.id.RB_Internal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        // Tapping a segment animates the pager to the matching index, and onPageSelected then
        // checks that same button.
        if (v == RB_Internal) {
            container_ports.setCurrentItem(0, true);

        } else if (v == RB_External) {
            container_ports.setCurrentItem(1, true);

        } else if (v == IV_ClearAll) {
            // The item is matched by its title text "Clear all", so renaming that item in
            // attack_menu disables this branch.
            PopupMenu popup = new PopupMenu(OpenPortsActivity.this, v);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals("Clear all")) {
                        // The confirmation appears only when either list has entries; otherwise an
                        // alert says there is nothing to clear.
                        if (externalList.size() > 0 || internalList.size() > 0) {
                            new AlertDialog.Builder(OpenPortsActivity.this)
                                    .setTitle("Clear all ports.")
                                    .setMessage("Are you sure you want to clear all the ports?")

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton("Clear All", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                                // Confirming restarts the activity: it finishes,
                                                // then starts the captured intent. The new onCreate
                                                // resets the lists and fetches the report again.
                                                finish();
                                                startActivity(starterIntent);
                                                dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_warning)
                                    .show();
                        } else
                            Utility.alertMessage(OpenPortsActivity.this, "No new ports.", "No ports to clear.");
                    }
                    return false;
                }
            });

            popup.inflate(R.menu.attack_menu);
            popup.show();
        }

    }

    @Override
    public void onJSONResponseListener(Object result) {
        String res = (String) result;
        if (res != null) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                // Routes by the tag the most recent request set. Because it is one field, a reply
                // is parsed according to whichever request set it last.
                switch (CURRENT_RESPONSE) {
                    case "URL_OPEN_PORTS":
                        if (jsonObject.getString("status").equals("true")) {

                            // Both lists are emptied before parsing, so a successful reply
                            // replaces the old data instead of adding to it.
                            externalList.clear();
                            internalList.clear();
                            // Each external entry needs string "port_num" and "port_message"; a
                            // missing key throws into the catch.
                            JSONArray externalArray = jsonObject.getJSONArray("external");
                            for (int i = 0; i < externalArray.length(); i++) {
                                JSONObject externalObject = externalArray.getJSONObject(i);
                                InternalPortsDetailsModel externalPortModel = new InternalPortsDetailsModel();
                                externalPortModel.setPortName(externalObject.getString("port_num"));
                                externalPortModel.setPortMessage(externalObject.getString("port_message"));
                                externalList.add(externalPortModel);
                            }
                            if (externalArray.length() > 0) {
                                externalIP = jsonObject.getString("ip");
                            }

                            // Each internal entry carries "time", "device_ip" and "device_name",
                            // plus a "port" array. Each object in that array needs "portnum" and
                            // "message"; these key names differ from the external ones.
                            JSONArray internalArray = jsonObject.getJSONArray("internal");
                            for (int i = 0; i < internalArray.length(); i++) {
                                JSONObject internalObject = internalArray.getJSONObject(i);
                                InternalPortsModel internalPortsModel = new InternalPortsModel();
                                internalPortsModel.setDate(internalObject.getString("time"));
                                internalPortsModel.setDeviceIP(internalObject.getString("device_ip"));
                                internalPortsModel.setDeviceName(internalObject.getString("device_name"));
                                JSONArray portArray = internalObject.getJSONArray("port");
                                List<InternalPortsDetailsModel> portsList = new ArrayList<>();
                                for (int j = 0; j < portArray.length(); j++) {
                                    JSONObject portObject = portArray.getJSONObject(j);
                                    InternalPortsDetailsModel portModel = new InternalPortsDetailsModel();
                                    portModel.setPortName(portObject.getString("portnum"));
                                    portModel.setPortMessage(portObject.getString("message"));
                                    portsList.add(portModel);
                                }
                                internalPortsModel.setPortsDetails(portsList);
                                internalList.add(internalPortsModel);
                            }
                        } else {
                            // On a failure status the server's "response" text is shown and the
                            // lists keep their previous contents.
                            Toast.makeText(OpenPortsActivity.this, jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        }
                        Utility.hideProgress();
                        // The pager is rebuilt in both outcomes so its pages come from the current
                        // lists. A new adapter starts the pager at index 0, so the saved page and
                        // matching button are set again right after.
                        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                        container_ports.setAdapter(pagerAdapter);
                        container_ports.setCurrentItem(pagerPosition, true);
                        if (pagerPosition == 1) {
                            SG_Ports.check(R.id.RB_External);
                        } else if (pagerPosition == 0) {
                            SG_Ports.check(R.id.RB_Internal);
                        }
                        break;

                    case "CLEAR_PORTS":
                        Utility.hideProgress();
                        // On success an alert appears, then the activity restarts and fetches the
                        // report again. On failure the current screen stays.
                        if (jsonObject.getString("status").equals("true")) {
                            Utility.alertMessage(OpenPortsActivity.this, "Alert", "Ports are removed successfully.");
                            finish();
                            startActivity(starterIntent);
                        } else {
                            Utility.alertMessage(OpenPortsActivity.this, "Alert", "Unable to remove ports.");
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A parse error after the clear leaves the lists holding only the entries parsed
                // before it. The pager is still rebuilt from them and the dialog hidden, as in the
                // success path.
                e.printStackTrace();
                Utility.hideProgress();
                MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                container_ports.setAdapter(pagerAdapter);
                container_ports.setCurrentItem(pagerPosition, true);
                if (pagerPosition == 1) {
                    SG_Ports.check(R.id.RB_External);
                } else if (pagerPosition == 0) {
                    SG_Ports.check(R.id.RB_Internal);
                }
            }
        } else {
            // A null result is treated like an empty reply: the dialog is hidden and the pager is
            // rebuilt from whatever the lists hold.
            Utility.hideProgress();
            MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
            container_ports.setAdapter(pagerAdapter);
            container_ports.setCurrentItem(pagerPosition, true);
            if (pagerPosition == 1) {
                SG_Ports.check(R.id.RB_External);
            } else if (pagerPosition == 0) {
                SG_Ports.check(R.id.RB_Internal);
            }
        }
    }

    /**
     * MyPagerAdapter Class
     * It is to set the Internal and External Ports with two Fragments
     */

    public static class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Position 1 gives ExternalPortFragment; every other position, including 0, gives
            // InternalPortFragment. A new fragment is created on each call.
            switch (pos) {
                case 1:
                    return new ExternalPortFragment();
                default:
                    return new InternalPortFragment();
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages. onPageSelected, onClick and pagerPosition all assume indexes 0
            // and 1 only.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same mapping as getItem: 1 is "External" and any other position is
            // "Internal".
            switch (position) {
                case 1:
                    return "External";
                default:
                    return "Internal";
            }
        }
    }
}
