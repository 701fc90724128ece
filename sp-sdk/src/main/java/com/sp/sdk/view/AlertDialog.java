/*
 * A themed dialog built by a fluent Builder that holds a title, a message, up to three text
 * buttons with callbacks, cancel rules and a key listener. The constructor inflates the
 * sp_alert_dialog layout, applies the Builder's cancel settings and hands off to initView, which
 * copies the texts into the views and hides the parts left empty. Texts and cancel settings are
 * read once, at construction, while button callbacks are read from the same Builder object on each
 * click. A click calls the button's own callback first and then the shared onAny one, each given a
 * DialogAction naming the button.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * @Description: 弹框
 */
public class AlertDialog extends Dialog {

    /**
     * Kept so the Builder's values stay reachable after construction.
     */
    private Builder builder;
    public TextView mPositiveText,
            mNegativeText,mNeutralText, mTvTitle;
    public TextView mContentText;

    public AlertDialog(final Builder builder) {
        // Delegates to the two-argument constructor with the Builder's own context, which does all
        // the setup.
        this(builder, builder.context);
        this.builder = builder;
    }

    public AlertDialog(Builder builder, Context context) {
        // The dialog theme is looked up by the style name edit_dialog.
        super(context, XResourceUtil.getStyleId(context, "edit_dialog"));
        this.builder = builder;
        Window dialogWindow = getWindow();
        // Clears the window background so only the inflated layout's own drawing shows.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(XResourceUtil.getLayoutId(context, "sp_alert_dialog"), null);
        // Only the dialog_view container becomes the content; the text views are found by
        // searching from the inflated root.
        LinearLayout content = (LinearLayout) view.findViewById(XResourceUtil.getId(context, "dialog_view"));
        mContentText = (TextView) view.findViewById(XResourceUtil.getId(context, "tip_text"));
        mNegativeText = (TextView) view.findViewById(XResourceUtil.getId(context, "negative_text"));
        mPositiveText = (TextView) view.findViewById(XResourceUtil.getId(context, "positive_text"));
        mNeutralText = (TextView) view.findViewById(XResourceUtil.getId(context, "neutral_text"));
        mTvTitle = (TextView) view.findViewById(XResourceUtil.getId(context, "tv_title"));
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // Content fills the window in both directions.
        setContentView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initView(builder);
    }

    /**
     * 初始化view
     *
     */
    private void initView(Builder builder) {
        mContentText.setText(builder.content);
        mContentText.setGravity(builder.contentGravity);
        // An empty title is made INVISIBLE, so it keeps its space in the layout, while empty
        // button texts below use GONE and take no space.
        if (!TextUtils.isEmpty(builder.title)) {
            mTvTitle.setText(builder.title);
        } else
            mTvTitle.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(builder.negativeText))
            mNegativeText.setText(builder.negativeText);
        else
            mNegativeText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(builder.positiveText))
            mPositiveText.setText(builder.positiveText);
        else
            mPositiveText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(builder.neutralText))
            mNeutralText.setText(builder.neutralText);
        else
            mNeutralText.setVisibility(View.GONE);

        // The positive and neutral buttons do not read autoDismiss, so they leave the dialog open
        // unless a callback dismisses it.
        mPositiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.onPositiveCallback != null)
                    builder.onPositiveCallback.onClick(AlertDialog.this, DialogAction.POSITIVE);
                if (builder.onAnyCallback != null)
                    builder.onAnyCallback.onClick(AlertDialog.this, DialogAction.POSITIVE);
            }
        });

        mNegativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callbacks, so when autoDismiss is true, its default,
                // they receive a dialog that is already dismissed.
                if (builder.autoDismiss)
                    dismiss();
                if (builder.onNegativeCallback != null)
                    builder.onNegativeCallback.onClick(AlertDialog.this, DialogAction.NEGATIVE);
                if (builder.onAnyCallback != null)
                    builder.onAnyCallback.onClick(AlertDialog.this, DialogAction.NEGATIVE);
            }
        });

        mNeutralText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.onNeutralCallback != null)
                    builder.onNeutralCallback.onClick(AlertDialog.this, DialogAction.NEUTRAL);
                if (builder.onAnyCallback != null)
                    builder.onAnyCallback.onClick(AlertDialog.this, DialogAction.NEUTRAL);
            }
        });

        // May be null, in which case no key listener is set.
        setOnKeyListener(builder.onKeyListener);
    }


    /**
     * Collects settings for AlertDialog. Setters return this for chaining, except
     * setOnKeyListener. All values must be set before build, because the dialog reads them in its
     * constructor; only the button callbacks are read later, at click time.
     */
    public static class Builder {
        private boolean cancelable;//是否可取消
        private boolean canceledOnTouchOutside;//触摸外侧时是否可取消
        protected CharSequence title, content;
        /**
         * Defaults to true, so the negative button closes the dialog unless this is turned off.
         */
        private boolean autoDismiss = true;
        private CharSequence positiveText,neutralText, negativeText;

        protected final Context context;
        /**
         * Centered unless content(CharSequence, int) gives another gravity.
         */
        private int contentGravity = Gravity.CENTER;
        private DialogInterface.OnKeyListener onKeyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title(this.context.getText(titleRes));
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(contentRes, false);
        }

        /**
         * With html true, each newline becomes <br/> before parsing, because Html.fromHtml treats
         * a plain newline as a space; for example a\nb then shows a and b on two lines.
         */
        public Builder content(int contentRes, boolean html) {
            CharSequence text = context.getText(contentRes);
            if (html)
                text = Html.fromHtml(text.toString().replace("\n", "<br/>"));
            return content(text);
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(CharSequence content, int gravity) {
            this.content = content;
            this.contentGravity = gravity;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            // A resource id of 0 is ignored and leaves any text set earlier; the neutral and
            // negative setters do the same.
            if (positiveRes == 0) return this;
            positiveText(this.context.getText(positiveRes));
            return this;
        }
        public Builder neutralText(int neutralRes) {
            if (neutralRes == 0) return this;
            return neutralText(this.context.getText(neutralRes));
        }

        public Builder negativeText(int negativeRes) {
            if (negativeRes == 0) return this;
            return negativeText(this.context.getText(negativeRes));
        }

        public Builder positiveText(CharSequence message) {
            positiveText = message;
            return this;
        }

        public Builder neutralText(CharSequence message) {
            neutralText = message;
            return this;
        }

        public Builder negativeText(CharSequence message) {
            negativeText = message;
            return this;
        }

        /**
         * Button callbacks; any left null is skipped on click.
         */
        private SingleButtonCallback onPositiveCallback;
        private SingleButtonCallback onAnyCallback;
        private SingleButtonCallback onNeutralCallback;
        private SingleButtonCallback onNegativeCallback;

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            this.onAnyCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        /**
         * Sets both flags, so it overrides an earlier canceledOnTouchOutside call; to allow
         * back-key cancel but block outside touches, call cancelable(true) first and then
         * canceledOnTouchOutside(false).
         */
        public Builder cancelable(boolean canceable) {
            cancelable = canceable;
            canceledOnTouchOutside = canceable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceable) {
            canceledOnTouchOutside = canceable;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog(this);
        }

        /**
         * Builds and shows in one step, and returns the shown dialog so the caller can dismiss it
         * later.
         */
        public AlertDialog show() {
            AlertDialog dialog = build();
            dialog.show();
            return dialog;
        }

        /**
         * Returns void, so it cannot be chained, and it only takes effect if called before build.
         */
        public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
        }
    }

    /**
     * One interface serves all buttons; the which argument tells the callback which button was
     * tapped.
     */
    public interface SingleButtonCallback {
        void onClick(AlertDialog dialog, DialogAction which);
    }

    public enum DialogAction {
        POSITIVE, NEUTRAL, NEGATIVE
    }
}
