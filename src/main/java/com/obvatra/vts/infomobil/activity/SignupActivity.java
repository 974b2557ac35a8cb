/*
 * Collects sign-up details from the form, checks that both password fields are filled and equal
 * and that the contract box is ticked, then runs a SignUpTask through a TaskRunner. The task
 * copies the values into Register's static fields and builds a Register. That Register comes back
 * through an AsyncResponse callback, which either moves on to the login screen or shows an error
 * toast. Tapping the contract text opens the privacy-policy URL in WebViewActivity, and the back
 * key is ignored.
 */
package com.obvatra.vts.infomobil.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.BaseTask;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.NetworkUtil;
import com.jgabrielfreitas.core.BlurImageView;

public class SignupActivity extends AppCompatActivity {

    private CheckBox checkBoxSignUp;
    private EditText imei;
    private BlurImageView blurImageView;
    private EditText alias;
    private EditText phone;
    private EditText emailSignUp;
    private EditText passwordSignUp;
    private EditText passwordAgain;
    private TextView contract;

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs;
     * finishing removes the sign-up screen from the back stack, so backing out of MainActivity
     * does not return here.
     */
    public void onButtonClick(View v) {
        startActivity(new Intent(SignupActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifts every StrictMode thread check for the calling thread, the main thread here, before
        // the layout is set up, so disk or network work on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        blurImageView = (BlurImageView) findViewById(R.id.BlurImageView2);
        blurImageView.setBlur(3);

        imei = findViewById(R.id.imei);
        alias = findViewById(R.id.alias);
        phone = findViewById(R.id.phone);
        emailSignUp = findViewById(R.id.emailSignUp);
        passwordSignUp = findViewById(R.id.passwordSignUp);
        passwordAgain = findViewById(R.id.passwordAgain);
        checkBoxSignUp = findViewById(R.id.checkBoxSignUp);
        contract = findViewById(R.id.contract);
        // Tapping the contract text opens WebViewActivity with the privacy-policy URL under the
        // "url" extra, the key WebViewActivity reads.
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SignupActivity.this, WebViewActivity.class);
                String contractUrl = getResources().getString(R.string.privacy_policy_url);
                intent.putExtra("url", contractUrl);
                startActivity(intent);
            }
        });
    }


    public void onLoginClick(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back key, so the screen is left only
        // through its button handlers.
        return;
    }

    public void onSignUpClick(View v) {
        // Each field starts as an empty string and only takes the EditText's text when getText()
        // is non-null, so the checks below never see null.
        String mIMEI = "", mAlias = "", mPhone = "", mEmail = "", mPassword = "", mPasswordAgain = "";
        if (imei.getText() != null) {
            mIMEI = imei.getText().toString();
        }
        if (alias.getText() != null) {
            mAlias = alias.getText().toString();
        }
        if (phone.getText() != null) {
            mPhone = phone.getText().toString();
        }
        if (emailSignUp.getText() != null) {
            mEmail = emailSignUp.getText().toString();
        }
        if (passwordSignUp.getText() != null) {
            mPassword = passwordSignUp.getText().toString();
        }
        if (passwordAgain.getText() != null) {
            mPasswordAgain = passwordAgain.getText().toString();
        }

        // Fails if either password fails Config.isNotNull or the two differ; for example "abc" and
        // "abd" show password_not_matching and return before any task starts.
        if ((!Config.isNotNull(mPassword) || !Config.isNotNull(mPasswordAgain)) || (mPassword.equals(mPasswordAgain) == false)) {
            Toast.makeText(this, R.string.password_not_matching, Toast.LENGTH_SHORT).show();
            return;
        }


        // The password checks already passed above, so in practice the ticked contract box decides
        // whether the task runs.
        if (Config.isNotNull(mPassword) && Config.isNotNull(mPasswordAgain) && checkBoxSignUp.isChecked()) {
            TaskRunner runner = new TaskRunner();
            runner.executeAsync(new SignUpTask(this, mIMEI, mAlias, mPhone, mEmail, mPassword, new AsyncResponse() {
                @Override
                public void processFinish(Object response) {
                    // A null response, which SignUpTask returns when the password fails
                    // Config.isNotNull, ends the callback with no message.
                    if (response == null) return;
                    Register result = (Register) response;

                    // On success this screen finishes and LoginActivity opens. On failure a toast
                    // shows only if the Register carries an error description: connection_error
                    // when the device is offline, the description itself otherwise. With no
                    // description nothing is shown.
                    if (result.getValidation()) {
                        finish();
                        startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                    } else if (Config.isNotNull(result.getErrorDesc())) {
                        if (!NetworkUtil.isOnline(getApplicationContext())) {
                            Toast.makeText(SignupActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SignupActivity.this, result.getErrorDesc(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }));

        } else {
            if (!checkBoxSignUp.isChecked())
                Toast.makeText(this, R.string.contract_not_checked, Toast.LENGTH_SHORT).show();
        }

        return;
    }

    /**
     * Inner, non-static class, so each task keeps a reference to the enclosing SignupActivity as
     * well as the Context passed in.
     */
    public class SignUpTask extends BaseTask {
        private String imei;
        private String alias;
        private String phone;
        private String email;
        private String password;
        private AsyncResponse delegate;
        private Context context;

        public SignUpTask(Context context, String IMEI, String alias, String phone, String email, String password, AsyncResponse delegate) {
            this.delegate = delegate;
            this.context = context;
            this.imei = IMEI;
            this.alias = alias;
            this.phone = phone;
            this.email = email;
            this.password = password;
        }

        @Override
        public Object call() throws Exception {
            // The values reach Register through static fields set before its constructor runs, so
            // this order matters and two tasks running at once would share those fields; the built
            // Register is the response.
            if (Config.isNotNull(password)) {
                Register.signup = true;
                Register.password = password;
                Register.imei = imei;
                Register.alias = alias;
                Register.phone = phone;
                Register.email = email;

                return new Register(context);
            } else {

                return null;
            }
        }

        @Override
        public void onPostExecute(Object response) {
            // Hands the result to the callback that onSignUpClick supplied.
            delegate.processFinish(response);
        }
    }
}
