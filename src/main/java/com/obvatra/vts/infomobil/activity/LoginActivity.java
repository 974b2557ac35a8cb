/*
 * The login screen, opened by SplashActivity and by the sign-up and forgotten-password screens.
 * It fills Register's static fields and runs a LoginTask through a TaskRunner; a valid login is
 * kept in the "Login" preferences (username, password, remember) and opens MainActivity. With
 * "remember" stored, the next start logs in by itself behind a SplashDialog. Empty fields, a
 * refused login and a connection error are told to the user with a toast.
 */
package com.obvatra.vts.infomobil.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jgabrielfreitas.core.BlurImageView;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.db.Register;
import com.obvatra.vts.infomobil.dialog.SplashDialog;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.BaseTask;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.obvatra.vts.infomobil.util.Config;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set by Register, on the task's thread, when the service's answer can't be read.
     */
    public static volatile boolean connectionError = false;

    private EditText username;
    private EditText password;
    private CheckBox rememberMe;
    private Button loginButton;
    private BlurImageView blurImageView;
    private SplashDialog splashDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        blurImageView = findViewById(R.id.BlurImageView1);
        blurImageView.setBlur(3);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        rememberMe = findViewById(R.id.rememberMe);
        loginButton = findViewById(R.id.loginButton);

        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        String storedUserName = preferences.getString("username", null);
        String storedPassword = preferences.getString("password", null);
        boolean remember = preferences.getBoolean("remember", false);
        if (Config.isNotNull(storedUserName))
            username.setText(storedUserName);
        rememberMe.setChecked(remember);

        // A remembered login signs in by itself; the splash stays over the form meanwhile.
        if (remember && Config.isNotNull(storedUserName) && Config.isNotNull(storedPassword)) {
            password.setText(storedPassword);
            splashDialog = new SplashDialog(this);
            splashDialog.init();
            splashDialog.show();
            login(storedUserName, storedPassword, true);
        }
    }

    public void onLoginClick(View v) {
        String mUserName = username.getText() != null ? username.getText().toString() : "";
        String mPassword = password.getText() != null ? password.getText().toString() : "";
        if (!Config.isNotNull(mUserName) || !Config.isNotNull(mPassword)) {
            Toast.makeText(this, R.string.enter_username_password, Toast.LENGTH_SHORT).show();
            return;
        }
        login(mUserName, mPassword, rememberMe.isChecked());
    }

    public void onForgotPasswordClick(View v) {
        Intent intent = new Intent(this, PasswordForgotActivity.class);
        intent.putExtra("username", username.getText() != null ? username.getText().toString() : "");
        startActivity(intent);
        finish();
    }

    public void onSignUpClick(View v) {
        startActivity(new Intent(this, SignupActivity.class));
        finish();
    }

    private void login(final String userName, final String userPassword, final boolean remember) {
        loginButton.setEnabled(false);
        connectionError = false;
        TaskRunner runner = new TaskRunner();
        runner.executeAsync(new LoginTask(this, userName, userPassword, new AsyncResponse() {
            @Override
            public void processFinish(Object response) {
                loginButton.setEnabled(true);
                if (splashDialog != null) {
                    splashDialog.dismiss();
                    splashDialog = null;
                }
                Register result = (Register) response;
                if (result != null && result.getValidation()) {
                    // Kept whether or not "remember" is ticked: MainActivity.changeLanguage logs in
                    // again from these; "remember" alone decides the automatic login.
                    Config.RememberMe = remember;
                    SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
                    editor.putString("username", userName);
                    editor.putString("password", userPassword);
                    editor.putBoolean("remember", remember);
                    editor.apply();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else if (connectionError || result == null || !Config.isNotNull(result.getErrorDesc())) {
                    Toast.makeText(LoginActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, result.getErrorDesc(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Like SignupActivity.SignUpTask: the values reach Register through its static fields, set
     * just before it is built on the task's thread.
     */
    public class LoginTask extends BaseTask {
        private String userName;
        private String password;
        private AsyncResponse delegate;
        private Context context;

        public LoginTask(Context context, String userName, String password, AsyncResponse delegate) {
            this.context = context;
            this.userName = userName;
            this.password = password;
            this.delegate = delegate;
        }

        @Override
        public Object call() throws Exception {
            Register.signup = false;
            Register.userName = userName;
            Register.password = password;
            return new Register(context);
        }

        @Override
        public void onPostExecute(Object response) {
            delegate.processFinish(response);
        }
    }
}
