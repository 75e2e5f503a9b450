/*
 * Lists the traffic threshold for each attack type from the JSON array cached in preferences under
 * "attackThreshold". init finds the views and fills two parallel lists, attack names and
 * thresholds, at matching indexes. Only after that does onCreate hand both lists to
 * TrafficThresholdAdapter for the list view.
 */
package com.ralsator.thingzfirewall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsator.thingzfirewall.R;
import com.ralsator.thingzfirewall.adapters.TrafficThresholdAdapter;
import com.ralsator.thingzfirewall.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficThreshold extends AppCompatActivity {
    ListView listView;
    ImageView IV_Back;
    /**
     * Parallel lists: index i of each list comes from the same array entry.
     */
    ArrayList<String> attacks,thresholds;


    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_threshold);
        // Must run before the adapter is built, since it fills the lists the adapter receives.
        init();
        IV_Back.setOnClickListener(view -> finish());
        TrafficThresholdAdapter adapter=new TrafficThresholdAdapter(TrafficThreshold.this,attacks,thresholds);
        listView.setAdapter(adapter);
    }

    public void init() {
        sharedPreferences = getSharedPreferences(Constants.SP_APPLICATION, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        attacks=new ArrayList<>();
        thresholds=new ArrayList<>();

        listView=findViewById(R.id.LV_traffic_threshold);
        IV_Back=findViewById(R.id.IV_Back);

        getThresolds();
    }


    /**
     * Reads the stored array; the default "0" means nothing was saved and leaves both lists empty.
     */
    void getThresolds() {
        SharedPreferences sharedPreferences=getSharedPreferences(Constants.SP_APPLICATION,Context.MODE_PRIVATE);
        String attackThreshold=sharedPreferences.getString("attackThreshold","0");
        if (attackThreshold!="0"){
            try {
                JSONArray jsonArray=new JSONArray(attackThreshold);
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    attacks.add(jsonObject.getString("attack_type"));
                    thresholds.add(jsonObject.getString("threshold"));
                }
            }catch (JSONException e)
            {
                // A JSON error stops reading, and entries added before it remain in the lists.
                e.printStackTrace();
            }
        }
    }
}
