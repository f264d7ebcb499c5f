/*
 * Builds and shows modal dialogs from inflated layouts: layout_dialog holds a message and up to
 * two buttons, and the input layouts add a text field. Each method inflates its layout, fills the
 * texts, creates a Dialog with the alertDialog style, shows it, then wires the button clicks. It
 * returns the dialog already visible, so the caller can dismiss it later. Every callback receives
 * the dialog and 0 as the button index, whichever button was pressed. The overloads differ in
 * whether text comes as strings or resource ids, whether an empty second label hides that button,
 * whether back or outside touches cancel, and whether a click also closes the dialog.
 */
package com.mall.ibbg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;

public class DialogUtil {

    /**
     * String variant that can be cancelled by back or by an outside touch. The first button only
     * forwards to listener1 and never dismisses, so the dialog stays open unless the listener
     * closes it through the DialogInterface it receives. The second button only dismisses and has
     * no callback.
     */
    public static Dialog showDialog(
            final Context activity,
            String message, String button1Text, String button2Text,
            final DialogInterface.OnClickListener listener1) throws Exception {
        View view = View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.show_txt);
        Button btnYes = (Button) view.findViewById(R.id.app_yes);
        Button btnNo = (Button) view.findViewById(R.id.app_no);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        btnNo.setText(button2Text);
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The inflated view is installed on the window after show(), while the later overloads
        // call setContentView before show().
        dialog.getWindow().setContentView(view);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1 != null) {
                    listener1.onClick(dialog, 0);
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Resource-id variant: setText(int) looks each id up as a string resource. The first button
     * closes the dialog whether or not listener1 is null, and it dismisses before calling
     * listener1, so the listener runs after the dialog has been dismissed.
     */
    public static Dialog showDialog(
            final Context activity,
            int message, int button1Text, int button2Text,
            final DialogInterface.OnClickListener listener1) throws Exception {
        View view = View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.show_txt);
        Button btnYes = (Button) view.findViewById(R.id.app_yes);
        Button btnNo = (Button) view.findViewById(R.id.app_no);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        btnNo.setText(button2Text);
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(view);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1 != null) {
                    dialog.dismiss();
                    listener1.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Back cannot cancel this dialog, so it closes only through one of its buttons or the returned
     * reference. Each button calls its listener first and dismisses afterwards, so a listener
     * still sees the dialog showing.
     */
    public static Dialog showDialog(
            final Context activity,
            String message, String button1Text,
            String button2Text,
            final DialogInterface.OnClickListener listener1,
            final DialogInterface.OnClickListener listener2) throws Exception {
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        // An empty second label, as Utils.isNull judges it, removes the second button with GONE,
        // leaving a single-button dialog. Its click listener is still set but cannot be reached.
        if (Utils.isNull(button2Text)) {
            btnNo.setVisibility(View.GONE);
        } else {
            btnNo.setText(button2Text);
        }
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(false);
        dialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1 != null) {
                    listener1.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener2 != null) {
                    listener2.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Like the two-listener String variant, but the caller decides whether back cancels the
     * dialog. A back cancel calls neither listener.
     */
    public static Dialog showDialog(
            final Context activity,
            String message, String button1Text,
            String button2Text,
            boolean isCancelable,
            final DialogInterface.OnClickListener listener1,
            final DialogInterface.OnClickListener listener2) throws Exception {
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(isCancelable);
        dialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1 != null) {
                    listener1.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });
        // The second button gets its text and click handler only when it stays visible. An empty
        // label hides it, and listener2 is then never called.
        if (Utils.isNull(button2Text)) {
            btnNo.setVisibility(View.GONE);
        } else {
            btnNo.setText(button2Text);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener2 != null) {
                        listener2.onClick(dialog, 0);
                    }
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * 默认只有一个确定按钮
     */
    public static Dialog showDialog(
            final Context activity,
            String message,
            boolean isCancelable,
            final DialogInterface.OnClickListener listener) throws Exception {
        // This variant never sets the first button's text, so that button shows whatever text the
        // layout gives it.
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);

        tvMessage.setText(message);
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(isCancelable);
        dialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });

        btnNo.setVisibility(View.GONE);
        return dialog;
    }


    /**
     * Asks for an amount in layout_input_dialog. The dialog is cancelable, and the second button
     * closes it without calling the listener. listener must be non-null whenever the confirm
     * handler below can run, because it is called without a null check.
     */
    public static Dialog showInputDialog(
            final Context activity,
            String message, String button1Text,
            String button2Text,
            EditTextListener listener) throws Exception {
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_input_dialog, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);
        final EditText exitText = layoutDialog.findViewById(R.id.mEditText);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(true);
        dialog.show();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The confirm handler is attached only in the else branch. With an empty button2Text the
        // second button is hidden and this method sets no click listener on the first button, so
        // the first button does not call listener.
        if (Utils.isNull(button2Text)) {
            btnNo.setVisibility(View.GONE);
        } else {
            btnNo.setText(button2Text);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String money = exitText.getText().toString().trim();
                    // Only amounts strictly above zero pass. For example, "12.5" calls
                    // onRsult(12.5) and closes the dialog. "0", "." or empty input shows a toast
                    // and leaves the dialog open.
                    if (Utils.isNumber(money) && Double.valueOf(money) > 0) {
                        listener.onRsult(Double.valueOf(money));
                        dialog.dismiss();
                    } else {
                        ToastUtil.show(activity, R.string.login_error_notmoeny);
                    }
                }
            });
        }
        return dialog;
    }


    /**
     * Text-input counterpart that uses layout_input_dialog_new and passes the trimmed text through
     * without parsing it. For example, "  abc " calls onRsult("abc") and closes the dialog, while
     * blank input shows a toast and keeps the dialog open.
     */
    public static Dialog showInputDialog(
            final Context activity,
            String message, String button1Text,
            String button2Text,
            EditTextInputListener listener) throws Exception {
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_input_dialog_new, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);
        final EditText exitText = layoutDialog.findViewById(R.id.mEditText);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(true);
        dialog.show();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // As in the amount dialog, the confirm handler exists only when a second label is given.
        // An empty button2Text hides the second button and leaves the first button without a
        // listener from this method.
        if (Utils.isNull(button2Text)) {
            btnNo.setVisibility(View.GONE);
        } else {
            btnNo.setText(button2Text);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String money = exitText.getText().toString().trim();
                    if (!Utils.isNull(money)) {
                        listener.onRsult(money);
                        dialog.dismiss();
                    } else {
                        ToastUtil.show(activity, R.string.login_error_input);
                    }
                }
            });
        }
        return dialog;
    }


    /**
     * Resource-id form of the non-cancelable two-listener dialog. The int button2Text goes to
     * Utils.isNull, and that result alone decides whether the second button is hidden.
     */
    public static Dialog showDialog(
            final Context activity,
            int message, int button1Text,
            int button2Text,
            final DialogInterface.OnClickListener listener1,
            final DialogInterface.OnClickListener listener2) throws Exception {
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);

        tvMessage.setText(message);
        btnYes.setText(button1Text);
        if (!Utils.isNull(button2Text)) {
            btnNo.setText(button2Text);
        } else {
            btnNo.setVisibility(View.GONE);
        }
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(false);
        dialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1 != null) {
                    listener1.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener2 != null) {
                    listener2.onClick(dialog, 0);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Single-button dialog with an optional title row. The title is shown only for a non-null,
     * non-empty string and is otherwise GONE. The button calls listener but never dismisses, so
     * with cancelable false the dialog closes only through the listener's DialogInterface or the
     * returned reference. A null listener leaves the button with no effect.
     */
    public static Dialog showSinglrButtonDialog(
            final Context activity,
            String title, String message, String buttonText,
            boolean cancelable,
            final DialogInterface.OnClickListener listener) throws Exception {
        RelativeLayout layoutDialog = (RelativeLayout) View.inflate(activity, R.layout.layout_dialog, null);
        TextView tvMessage = (TextView) layoutDialog.findViewById(R.id.show_txt);
        Button btnYes = (Button) layoutDialog.findViewById(R.id.app_yes);
        Button btnNo = (Button) layoutDialog.findViewById(R.id.app_no);

        tvMessage.setText(message);
        btnYes.setText(buttonText);

        btnNo.setVisibility(View.GONE);
        TextView tvTitle = (TextView) layoutDialog.findViewById(R.id.show_title);
        if (title != null && !title.equals("")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        final Dialog dialog = new Dialog(activity, R.style.alertDialog);
        dialog.setContentView(layoutDialog);
        dialog.setCancelable(cancelable);
        dialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, 0);
                }
            }
        });
        return dialog;
    }

    /**
     * Receives the parsed amount, which the amount dialog only passes when it is greater than
     * zero.
     */
    public interface EditTextListener {
        void onRsult(double money);
    }

    /**
     * Receives the trimmed input, which the text dialog only passes when it is not empty.
     */
    public interface EditTextInputListener {
        void onRsult(String money);
    }
}
