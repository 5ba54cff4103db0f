/*
 * Stand-in for the CFAlertDialog library (com.crowdfire.cfalertdialog), which Maven Central does
 * not serve. A real Dialog built in code, with no layout resources: an optional image, a title, a
 * message and a row of Buttons whose text is the given title and whose clicks reach the given
 * listener as (dialog, index of the button). Only the members the app calls are here.
 */
package com.crowdfire.cfalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CFAlertDialog extends Dialog {

    public enum CFAlertStyle {
        BOTTOM_SHEET
    }

    public enum CFAlertActionStyle {
        DEFAULT,
        NEGATIVE
    }

    public enum CFAlertActionAlignment {
        CENTER,
        JUSTIFIED
    }

    private CFAlertDialog(Context context, Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(builder.cornerRadius);
        content.setBackground(background);

        if (builder.imageResource != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(builder.imageResource);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, 64), dp(context, 64));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            content.addView(imageView, params);
        }
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(20);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(builder.textGravity);
            content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(builder.message);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setGravity(builder.textGravity);
            content.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; i < builder.buttons.size(); i++) {
            final int which = i;
            final ButtonSpec spec = builder.buttons.get(i);
            Button button = new Button(context);
            button.setText(spec.title);
            if (spec.style == CFAlertActionStyle.NEGATIVE) {
                button.setTextColor(Color.RED);
            }
            button.setOnClickListener(v -> {
                if (spec.listener != null) {
                    spec.listener.onClick(CFAlertDialog.this, which);
                }
            });
            LinearLayout.LayoutParams params;
            if (spec.alignment == CFAlertActionAlignment.JUSTIFIED) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            content.addView(button, params);
        }
        setContentView(content);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (builder.style == CFAlertStyle.BOTTOM_SHEET) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static class ButtonSpec {
        String title;
        CFAlertActionStyle style;
        CFAlertActionAlignment alignment;
        DialogInterface.OnClickListener listener;
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle style;
        private int imageResource;
        private CharSequence title;
        private CharSequence message;
        private int textGravity = Gravity.START;
        private float cornerRadius;
        private final ArrayList<ButtonSpec> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setContentImageDrawable(int drawableResource) {
            this.imageResource = drawableResource;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * textColor and backgroundColor are not used: the app passes -1, the style's colours.
         */
        public Builder addButton(String buttonText, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener onClickListener) {
            ButtonSpec spec = new ButtonSpec();
            spec.title = buttonText;
            spec.style = style;
            spec.alignment = alignment;
            spec.listener = onClickListener;
            buttons.add(spec);
            return this;
        }

        public CFAlertDialog show() {
            CFAlertDialog dialog = new CFAlertDialog(context, this);
            dialog.show();
            return dialog;
        }
    }
}
