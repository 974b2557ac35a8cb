/*
 * Shows a modal dialog that asks the user to confirm or reject, with an optional image, an
 * optional title and a description. initView inflates the layout when no view is held, fills the
 * views and attaches button, key and dismiss listeners. Either button records the choice in the
 * public confirm field and closes the dialog. On dismissal every view reference is dropped, so the
 * next initView call inflates a fresh layout.
 */
package com.obvatra.vts.infomobil.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.util.Config;

public class PermAlertView extends Dialog {

    public PermAlertView(@NonNull Context context) {
        super(context);
    }

    public PermAlertView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PermAlertView(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private View dialogView;
    private AppCompatImageView image;
    private TextView title;
    private TextView description;
    private TextView btn_reject;
    private TextView btn_confirm;

    // default is exit.
    public Boolean confirm = false;

    public void initView(Drawable drawable, String titleVal, String descVal){

        // bs view tanımlamaları
        if(dialogView == null)
            dialogView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_permission, null);

        image = (AppCompatImageView) dialogView.findViewById(R.id.image);
        title = (TextView) dialogView.findViewById(R.id.title);
        description = (TextView) dialogView.findViewById(R.id.description);
        btn_reject = (TextView) dialogView.findViewById(R.id.btn_reject);
        btn_confirm = (TextView) dialogView.findViewById(R.id.btn_confirm);
        // yes button selected
        btn_confirm.setSelected(true);
        btn_confirm.setTextColor(Color.WHITE);

        // string checking
        if(!Config.isNotNull(descVal)){
            dismiss();
        }

        if(drawable != null){
            image.setImageDrawable(drawable);
        }

        if(Config.isNotNull(titleVal)){
            // With no usable title, the view is set to GONE so it takes no space in the layout.
            title.setVisibility(View.VISIBLE);
            title.setText(titleVal);
        } else {
            title.setVisibility(View.GONE);
        }

        description.setText(descVal);

        // bottom sheet button actions
        btn_reject.setOnClickListener(view -> {
            btn_confirm.setSelected(false);
            btn_reject.setSelected(true);
            btn_reject.setTextColor(Color.WHITE);
            btn_confirm.setTextColor(getContext().getResources().getColor(R.color.blue));
            confirm = false;
            PermAlertView.this.dismiss();
        });

        btn_confirm.setOnClickListener(view -> {
            btn_reject.setSelected(false);
            btn_confirm.setSelected(true);
            btn_confirm.setTextColor(Color.WHITE);
            btn_reject.setTextColor(getContext().getResources().getColor(R.color.blue));
            confirm = true;
            PermAlertView.this.dismiss();
        });

        // bs setings
        this.setCancelable(false);

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back re-enables cancelling and then dismisses the dialog without changing
                // confirm. Returning true consumes every key event, back or not, so no other key
                // reaches the dialog's default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    PermAlertView.this.setCancelable(true);
                    PermAlertView.this.dismiss();
                }

                return true;
            }
        });

        // Dialog keeps a single dismiss listener, so this call replaces any listener a caller
        // registered before initView.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView = null;
                image = null;
                title = null;
                description = null;
                btn_reject = null;
                btn_confirm = null;
            }
        });

        // Content is set last, after every view has been filled and every listener attached.
        this.setContentView(this.dialogView);

    }
}
