/*
 * Shows a dialog that asks for the registration code sent to an email address and passes that
 * code, with the stored email and password, to the delegate for activation. The public constructor
 * keeps the strings and the delegate, and onCreate builds the view from the delegate's activity
 * when the dialog is first shown. The back button closes the dialog and then forwards a back press
 * to that activity. The accept button either asks again when the code is empty or closes the
 * dialog and calls the activation method.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import prirodex.client.library.R;

public class RegistrationCodeDialog extends AlertDialog {

    private DialogBG dialog_bg;
    private View.OnClickListener possitive_action, more_action;
    private EditText reg_d_edttct;
    private CustomDialogDelegate delegate;
    private String email, password, title;

    public View.OnClickListener getPossitive_action() {
        return possitive_action;
    }

    public void setPossitive_action(View.OnClickListener possitive_action) {
        this.possitive_action = possitive_action;
    }

    /**
     * onCreate reads delegate straight away, and this is the only constructor that sets it.
     */
    public RegistrationCodeDialog(Context context, String title, String email, String password, CustomDialogDelegate delegate) {
        super(context);
        this.title = title;
        this.email = email;
        this.password = password;
        this.delegate = delegate;
    }

    protected RegistrationCodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected RegistrationCodeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflater, font and strings all come from the delegate's activity, not the dialog's
        // own context; only DialogBG is given getContext().
        Activity act = delegate.customDialogDelegate_getActivity();

        View v = act.getLayoutInflater().inflate(R.layout.registration_code_view, null);
        setContentView(v);

        FrameLayout top = (FrameLayout) v.findViewById(R.id.reg_d_top_fl);
        LinearLayout bottom = (LinearLayout) v.findViewById(R.id.reg_d_bottom_fl);
        dialog_bg = new DialogBG(top, bottom, getContext());
        v.findViewById(R.id.reg_d_main_ll).setBackgroundDrawable(dialog_bg);

        Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/myriad/MyriadPro-Bold.otf");

        TextView title_v = (TextView) v.findViewById(R.id.reg_d_title_textview);

        title_v.setTypeface(tf);

        TextView reg_message_field = (TextView) v.findViewById(R.id.reg_message_field);

        String msg = act.getString(R.string.reminder_msg, email);

        reg_message_field.setText(msg);

        final EditText reg_code_field = (EditText) v.findViewById(R.id.reg_code_field);

        v.findViewById(R.id.reg_d_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before onBackPressed runs, so it is already closed when
                // the activity handles the back press.
                dismiss();
                delegate.customDialogDelegate_getActivity().onBackPressed();
            }
        });

        v.findViewById(R.id.reg_d_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = reg_code_field.getText().toString();
                // Only a zero-length string counts as missing: the dialog stays open and the
                // field's hint changes. A code made only of spaces is passed on unchanged.
                if (code.length() == 0) {
                    reg_code_field.setHint(R.string.provide_code);
                } else {
                    // The dialog closes before activation starts, so the delegate receives the
                    // code, email and password after the dialog is gone.
                    dismiss();
                    delegate.customDialogDelegate_executeActivation(code, email, password);
                }
            }
        });

        // The back key and outside touches no longer close the dialog, which leaves the two
        // buttons as the user's way to close it.
        setCancelable(false);

        // Let the code field take focus and bring up the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public View.OnClickListener getMore_action() {
        return more_action;
    }

    public void setMore_action(View.OnClickListener more_action) {
        this.more_action = more_action;
    }

    public EditText getreg_d_edttct() {
        return reg_d_edttct;
    }

    public void setreg_d_edttct(EditText reg_d_edttct) {
        this.reg_d_edttct = reg_d_edttct;
    }

}
