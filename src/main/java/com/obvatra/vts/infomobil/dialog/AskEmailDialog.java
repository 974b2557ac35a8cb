/*
 * Builds a full-height bottom sheet that shows a password-reset prompt for the named user and
 * captures an email address as it is typed. The constructor does all the setup. It binds the
 * views, builds the prompt from two string resources placed around the user name, mirrors every
 * edit into the email field and sizes the sheet. The send button only shows a toast, and only when
 * no email has been entered yet.
 */
package com.obvatra.vts.infomobil.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.util.FSLog;

public class AskEmailDialog extends BottomSheetDialog {

    private TextView pleaseEnterText;
    private TextView sendEmail;
    private View view;
    private EditText editTextEmail;
    /**
     * Starts empty and is overwritten on each edit, so after any edit it holds the field's latest
     * text.
     */
    private String email = "";


    public AskEmailDialog(String userName, Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_ask_email, null);
        setViewRef(view);
        pleaseEnterText.setText(
                context.getString(R.string.password_reset_1)
                        + userName
                        + context.getString(R.string.reset_password_2));
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the mirrored string rather than the EditText, so text made only of
                // spaces counts as entered.
                if(AskEmailDialog.getEmail(AskEmailDialog.this).equals("")){
                    Toast.makeText(context,R.string.enter_email,Toast.LENGTH_SHORT).show();
                }
            }
        });
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                setEmail(AskEmailDialog.this, String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both callbacks store the same full text; this second write repeats the first
                // with the final value.
                setEmail(AskEmailDialog.this, String.valueOf(s));
            }
        });
        // Example: a 1920-pixel-high screen with a 200-pixel top margin gives 1720 pixels, used
        // for both the minimum height and the peek height.
        int contentHeight = getContext().getResources().getDisplayMetrics().heightPixels
                - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
        view.setMinimumHeight(contentHeight);
        setContentView(view);
        // Must follow setContentView, because the sheet's container becomes the view's parent only
        // then; matching the peek height to the content height opens the sheet at full size.
        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(contentHeight);
    }

    private void setViewRef(View view) {
        pleaseEnterText = view.findViewById(R.id.pleaseEnter);
        sendEmail = view.findViewById(R.id.emailSend);
        editTextEmail = view.findViewById(R.id.editTextEmail);
    }

    @Override
    public void show(){
        try{
            super.show();
        }catch (Exception e){
            FSLog.setLog(e.getMessage());
            this.dismiss();
        }
    }

    public static String getEmail(AskEmailDialog dialog) {
        return dialog.email;
    }

    public static void setEmail(AskEmailDialog dialog, String email) {
        dialog.email = email;
    }

    public void init() {
        // Only positions the window at the bottom; it neither shows the dialog nor changes the
        // stored email.
        getWindow().setGravity(Gravity.BOTTOM);
    }

}
