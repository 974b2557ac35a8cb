/*
 * Lets a user whose name arrives in the launching intent ask for a password reset by email.
 * onCreate binds the views, shows a message with the user name in bold and mirrors the email field
 * into email. The button sends the name and email to RetrievePasswordWithMailTask and disables
 * both inputs until its callback runs. The callback toasts any error text, and a status of 0
 * returns to LoginActivity, as the back key also does.
 */
package com.obvatra.vts.infomobil.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.RetrievePassword;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.RetrievePasswordWithMailTask;
import com.obvatra.vts.infomobil.task.TaskRunner;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.Locale;

public class PasswordForgotActivity extends AppCompatActivity {
    private TextView sendEmail;
    private String userName;
    private EditText editTextEmail;
    private TextView forgotText;
    private BlurImageView blurImageView;
    private String email = "";

    /**
     * Bolds the first case-insensitive match of each non-blank span. Example: string "Reset for
     * demo now" with span "demo" gives start 10 and end 14; a span that is not found gives start
     * -1 and is skipped.
     */
    private SpannableStringBuilder boldText(String string, String... spans) {
        SpannableStringBuilder sb = new SpannableStringBuilder(string);
        for (String span : spans) {
            if (span.length() > 0 && !span.trim().equals("")) {
                String lowerString = string.toLowerCase(Locale.US);
                String lowerSpan = span.toLowerCase(Locale.US);

                int start = lowerString.indexOf(lowerSpan);
                int end = start + lowerSpan.length();
                if (start >= 0 && end >= 0) {
                    sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                }
            }
        }
        return sb;
    }

    private void setForgotText() {
        CharSequence s = boldText(
                getString(R.string.password_reset_1) + " "
                        + userName + " "
                        + getString(R.string.reset_password_2), userName);
        forgotText.setText(s);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PasswordForgotActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        sendEmail = (TextView) findViewById(R.id.resetButton);
        editTextEmail = findViewById(R.id.emailForgot);
        blurImageView = findViewById(R.id.BlurImageView3);
        blurImageView.setBlur(3);
        // The launching intent must carry extras because getExtras() is dereferenced here, and its
        // "username" value feeds both the message and the request.
        userName = getIntent().getExtras().getString("username");
        forgotText = findViewById(R.id.forgotText);
        setOnClick();
        setForgotText();
        setEditTextEmail();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendEmail = null;
        userName = null;
        editTextEmail = null;
        forgotText = null;
        blurImageView = null;
        // Clearing the fields here is what the task callback checks for, so a reply that arrives
        // after destruction touches no views.
        email = null;
    }

    private void setEditTextEmail() {
        editTextEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both text callbacks store the field's text, so email always matches what the
                // field shows.
                email = String.valueOf(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                email = String.valueOf(s);
            }
        });
    }

    private void setOnClick() {

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace-only input is sent as it stands.
                if (email.equals("")) {
                    Toast.makeText(PasswordForgotActivity.this, R.string.enter_email, Toast.LENGTH_SHORT).show();
                } else {
                    // Both inputs stay disabled while the request runs, which blocks duplicate
                    // sends, and the callback enables them again.
                    editTextEmail.setEnabled(false);
                    sendEmail.setEnabled(false);
                    TaskRunner runner = new TaskRunner();
                    runner.executeAsync(new RetrievePasswordWithMailTask(PasswordForgotActivity.this, String.valueOf(userName), email, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            // The task may finish after onDestroy has nulled these views;
                            // returning here avoids touching them.
                            if (editTextEmail == null || sendEmail == null) {
                                return;
                            }
                            editTextEmail.setEnabled(true);
                            sendEmail.setEnabled(true);
                            // A null output only enables the inputs again, with no message shown.
                            if (output != null) {
                                RetrievePassword responseRetrievePassword = (RetrievePassword) output;
                                if (responseRetrievePassword.getErrorDesc() != null)
                                    Toast.makeText(PasswordForgotActivity.this, responseRetrievePassword.getErrorDesc(), Toast.LENGTH_SHORT).show();
                                // Only status 0 leaves this screen; any other status keeps the
                                // user here, with the error text toasted if one was present.
                                if (responseRetrievePassword.getStatus() == 0) {
                                    Intent intent = new Intent(PasswordForgotActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }));
                }
            }
        });
    }
}
