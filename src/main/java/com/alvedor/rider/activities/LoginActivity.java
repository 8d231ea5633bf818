/*
 * Shows a username and password form and signs the runner in against the server. If Util reports
 * an existing login, it goes straight to MainActivity. onClick checks that both fields are
 * non-blank, then login shows a spinner dialog and enqueues verifyUser with the store id from
 * Util. On a response whose status validates, the login is stored when an API token is present and
 * MainActivity opens; otherwise only the server's message is toasted.
 */
package com.alvedor.rider.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.alvedor.rider.R;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.DataCallback;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.util.Constants;
import com.alvedor.rider.util.Util;

import retrofit2.Response;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    // UI references.
    private EditText mUsernameView;
    private EditText mPasswordView;
    Button signInButton;
    private ProgressDialog dialog;
    String countryDisplay;


    // Last view that failed the mandatory-field check.
    View focusView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        countryDisplay = getResources().getConfiguration().locale.getDisplayCountry();
        // The Firebase token can be null when none has been assigned yet. It is passed to Util
        // only when it exists and a login is already stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        if(token != null && Util.isLoggedIn(getApplicationContext())){
            Util.setFcmToken(getApplicationContext(), token);
        }
        if(Util.isLoggedIn(getBaseContext())) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity, and finish drops
            // this screen so Back does not return to the form.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }

        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);
        signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            // checkTextViewMandatory returns true for non-blank text, so cancel ends up true only
            // when both fields are filled. The password is checked only if the username passed, so
            // a click gives at most one toast. For example, a blank username yields false, the
            // password is skipped, and "Please Enter Username" is shown.
            boolean cancel = checkTextViewMandatory(mUsernameView, getApplicationContext(), "Please Enter Username");
            cancel = cancel ? checkTextViewMandatory(mPasswordView, getApplicationContext(), "Please Enter Password") : false;
            if (cancel) {
                // Trimmed the same way as in the check, so text of only spaces never reaches the
                // request.
                String username = mUsernameView.getText().toString().trim();
                String password = mPasswordView.getText().toString().trim();


                login(username, password, null, null, null, null);
            }
        }
    }

    private void login(String username, String password, String store_id, String latitude, String longitude, String address) {

        showProgress("Logging In");
        ServiceLoader.createService(AppService.class).verifyUser(username, password, Util.getStoreId(this)).enqueue(new DataCallback<JsonObject>(this, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                LoginActivity.this.hideProgress();
                JsonObject jsonObject = response.body();
                // Navigation happens for any validated status, but the login is saved only if the
                // reply carries the API token key.
                if (Util.validateResponseStatus(LoginActivity.this, jsonObject)) {
                    if(Util.validateResponseKey(jsonObject, Constants.Login.API_TOKEN))
                        Util.createLogin(getApplicationContext(), jsonObject);

                    // validateResponseKey guards the get, so a reply without a message key shows
                    // no toast instead of failing on get().getAsString().
                    if(Util.validateResponseKey(jsonObject, Constants.App.MESSAGE))
                        Toast.makeText(getApplicationContext(), jsonObject.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    if (Util.validateResponseKey(jsonObject, Constants.App.MESSAGE))
                        Toast.makeText(getApplicationContext(), jsonObject.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // Each callback path hides the dialog first, so the non-cancelable spinner never
                // stays up after a reply or error.
                LoginActivity.this.hideProgress();
                JsonObject jsonObject = response.body();
                if(Util.validateResponseKey(jsonObject, Constants.App.MESSAGE))
                    Toast.makeText(getApplicationContext(),jsonObject.get(Constants.App.MESSAGE).getAsString(),Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void failure(Throwable t) {
                // Errors with no response only close the dialog and show no message.
                LoginActivity.this.hideProgress();
            }
        });
    }

    /**
     * dismiss() releases the dialog's window and keeps the same dialog object, so that
     * showProgress can reuse it.
     */
    protected void hideProgress() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected void showProgress(String message) {
        // The dialog is built once, then reused on later calls with only its message changed. It
        // is non-cancelable so the user cannot dismiss it while the request is pending.
        if (dialog == null) {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    protected boolean checkTextViewMandatory(TextView tv, Context con, String displayText) {
        // Text is trimmed before the emptiness test, so "   " counts as blank, and the field is
        // recorded in focusView.
        if (TextUtils.isEmpty(tv.getText().toString().trim())) {
            focusView = tv;
            Toast.makeText(con, displayText, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
