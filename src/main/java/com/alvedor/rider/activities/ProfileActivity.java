/*
 * Reads the stored runner once in onCreate and shows its name, email and mobile number. Later
 * changes to the runner appear only when the screen is created again.
 */
package com.alvedor.rider.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.alvedor.rider.R;
import com.alvedor.rider.model.Runner;
import com.alvedor.rider.util.Util;

public class ProfileActivity extends BaseActivity {
    TextView txt_name, txt_email, txt_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        // The runner is used without a null check, so a runner must be stored before this screen
        // opens.
        Runner runner = Util.getRunner(ProfileActivity.this);

        txt_name = findViewById(R.id.txt_name);
        txt_name.setText(runner.getName());

        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_email.setText(runner.getEmail());

        txt_mobile = (TextView) findViewById(R.id.txt_mobile);
        txt_mobile.setText(runner.getMobile_no());

        setTitle("Profile");
    }
}
