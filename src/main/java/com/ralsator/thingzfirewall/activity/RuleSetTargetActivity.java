/*
 * Lets the user pick what a firewall rule targets (an IP address, a domain or a port) and type its
 * value in a dialog. Each choice opens the same dialog layout, relabelled by a code: "1" for IP
 * address, "2" for domain, "3" for port. Saving writes that code and the entered text straight
 * into static members of SecurityPoliciesActivity and closes this screen, so that screen's target
 * view must already exist.
 */
package com.ralsator.thingzfirewall.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsator.thingzfirewall.R;

public class RuleSetTargetActivity extends AppCompatActivity implements View.OnClickListener {
private ImageView IV_Back;
private TextView TV_Domains,TV_IpAddress,TV_Port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_set_target);
        iniViews();
    }

    private void iniViews() {
        IV_Back=findViewById(R.id.IV_Back);
        TV_Domains=findViewById(R.id.TV_Domains);
        TV_IpAddress=findViewById(R.id.TV_IpAddress);
        TV_Port=findViewById(R.id.TV_Port);


        IV_Back.setOnClickListener(this);
        TV_Domains.setOnClickListener(this);
        TV_IpAddress.setOnClickListener(this);
        TV_Port.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in iniViews.
        if(v==IV_Back){
finish();
        }else if(v==TV_Domains){
            dialogRuleTarget("2");
        }else if(v==TV_IpAddress){
            dialogRuleTarget("1");
        }else if(v==TV_Port){
            dialogRuleTarget("3");
        }

    }

    /**
     * rule_type selects the title, labels, hint and keyboard; a code other than "1", "2" or "3"
     * leaves the layout's default texts.
     */
    private void dialogRuleTarget(String rule_type) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_setrules);
        // The window background is made transparent so that only the layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The current window attributes are copied first so that only width, height and gravity
        // change, making the dialog full width and centred.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        TextView TV_Title=dialog.findViewById(R.id.TV_Title);
        TextView TV_RuleLabel=dialog.findViewById(R.id.TV_RuleLabel);
        TextView TV_ruleNamelabel=dialog.findViewById(R.id.TV_ruleNamelabel);
        EditText ET_RuleName=dialog.findViewById(R.id.ET_RuleName);
        TextView btnSave=dialog.findViewById(R.id.btnSave);
        ImageView IV_cancle=dialog.findViewById(R.id.IV_cancle);
        IV_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        switch(rule_type) {
            case "1":
                TV_Title.setText(getResources().getString(R.string.ip_address));
                TV_ruleNamelabel.setText(getResources().getString(R.string.ip_address));
                TV_RuleLabel.setText(getResources().getString(R.string.label_ipaddress));
                ET_RuleName.setHint("e.g 192.168.0.0");
                // A phone keypad is shown so the user can enter digits quickly.
                ET_RuleName.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "2":
                TV_Title.setText(getResources().getString(R.string.domain));
                TV_ruleNamelabel.setText(getResources().getString(R.string.domain));
                TV_RuleLabel.setText(getResources().getString(R.string.domain_label));
                ET_RuleName.setHint("e.g facebook.com");
                ET_RuleName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "3":
                TV_Title.setText(getResources().getString(R.string.port));
                TV_ruleNamelabel.setText(getResources().getString(R.string.port));
                TV_RuleLabel.setText(getResources().getString(R.string.port_label));
                ET_RuleName.setHint("e.g 80");
                // A digit-only keyboard is used for ports.
                ET_RuleName.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rulename=ET_RuleName.getText().toString();
                // Non-empty text is the only check on save; no format or range is validated for
                // any of the three kinds.
                if(rulename.isEmpty()){
                    ET_RuleName.setError(getResources().getString(R.string.required));
                    ET_RuleName.requestFocus();
                }else {
                    // The code and text are passed through static members rather than an Intent
                    // result, then finish returns to the previous screen.
                    SecurityPoliciesActivity.rule_type=rule_type;
                    SecurityPoliciesActivity.set_a_target.setText(rulename);
                    dialog.dismiss();
                    finish();
                }
            }
        });

        dialog.show();
    }
}
