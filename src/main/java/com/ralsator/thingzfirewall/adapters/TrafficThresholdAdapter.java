/*
 * Lists traffic thresholds per attack type, one row per index into two parallel lists: attack
 * codes and threshold strings. Each row shows an icon and label chosen from its code ("1" to "4")
 * plus the current threshold, and its button opens an edit dialog through updateThreshold. Saving
 * a non-empty value writes it into the thresholds list at that row's index and calls
 * notifyDataSetChanged, so the list the caller passed in carries the edit. The dialog and its two
 * text views sit in fields that each opening overwrites.
 */
package com.ralsator.thingzfirewall.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsator.thingzfirewall.R;

import java.util.ArrayList;
import java.util.Objects;

public class TrafficThresholdAdapter extends ArrayAdapter<String> {

     Activity context;
     ArrayList<String> attacks;
     ArrayList<String> thresholds;

    private Dialog dialog;

    EditText updatedThreshold;
    TextView currentThreshold;

    public TrafficThresholdAdapter(Activity context, ArrayList<String> attacks, ArrayList<String> thresholds){
        // No item list goes to ArrayAdapter, so its own storage stays empty and the row count
        // comes from the getCount override.
        super(context, R.layout.list_item_traffic_threshold);
        this.context =context;
        this.attacks =attacks;
        this.thresholds=thresholds;

    }

    @Override
    public int getCount() {
        // thresholds must hold at least as many entries as attacks, since getView reads both by
        // the same position.
        return attacks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_item_traffic_threshold, null);

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView TV_attack_type = view.findViewById(R.id.TV_attack_type);
        TextView TV_threshold = view.findViewById(R.id.TV_threshold);
        ImageButton imageButton = view.findViewById(R.id.imageButton);
        TV_threshold.setText(thresholds.get(position));

        // Codes other than "1" to "4" leave the icon and label at their layout defaults.
        switch (attacks.get(position)) {
            case "1":
                Glide.with(context).load(R.drawable.ic_ddos).into(imageView);
                TV_attack_type.setText("DDoS Attack");
                break;
             case "4":
                Glide.with(context).load(R.drawable.ic_security_camera).into(imageView);
                TV_attack_type.setText("Others");
                break;
            case "2":
                Glide.with(context).load(R.drawable.ic_bot).into(imageView);
                 TV_attack_type.setText("BOT Attack");
                break;
            case "3":
                Glide.with(context).load(R.drawable.ic_scanning).into(imageView);
                 TV_attack_type.setText("Scanning Attack");
                break;
        }


        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list values are read when the button is clicked, so a threshold saved
                // earlier shows up as the current value in the next dialog.
                updateThreshold(thresholds.get(position),attacks.get(position),position);
            }
        });


        return view;
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // When no view has focus, requireNonNull throws and the catch only prints the
                // stack trace, leaving the keyboard as it is.
                inputManager.hideSoftInputFromWindow(Objects.requireNonNull(context.getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an empty string straight away; the new value arrives later through the thresholds
     * list, not through this return.
     */
    public String updateThreshold(String currentThreshold,String attackType,int pos) {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_update_threshold);
        // A transparent window background lets the dialog layout draw its own shape, and the
        // layout params below stretch it to full width.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        ImageView IV_cancle = dialog.findViewById(R.id.IV_cancle);
        IV_cancle.setOnClickListener(v -> dialog.dismiss());

        TextView dialog_attack_type= dialog.findViewById(R.id.dialog_attack_type);
        updatedThreshold=  dialog.findViewById(R.id.dialog_maximum_threshold);
        this.currentThreshold = dialog.findViewById(R.id.dialog_current_threshold);

        switch (attackType) {
            case "1":
                dialog_attack_type.setText("DDoS Attack");
                break;
            case "4":
                dialog_attack_type.setText("Others");
                break;
            case "2":
                dialog_attack_type.setText("BOT Attack");
                break;
            case "3":
                dialog_attack_type.setText("Scanning Attack");
                break;
        }

        this.currentThreshold.setText(currentThreshold);
        Button btnSave=dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //validation here
                String newThreshold=updatedThreshold.getText().toString();

                // Only emptiness is checked; any other text, numeric or not, is stored exactly as
                // typed.
                if (newThreshold.equals("")) {
                    updatedThreshold.setError(context.getResources().getString(R.string.required));
                    updatedThreshold.requestFocus();

                } else {
                    hideKeyboard();

                    // The adapter holds the caller's list object, so this write is visible to
                    // whoever passed thresholds in.
                    thresholds.set(pos,newThreshold);
                    notifyDataSetChanged();
                    dialog.dismiss();

                }
            }
        });

        dialog.show();
        return "";
    }




}
