package com.velsavik.sdk.common.hud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A progress HUD: a small dialog with a spinning indicator and an optional label, built from the
 * layout kprogresshud_hud. Call it on the UI thread.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private final HudDialog mDialog;

    private KProgressHUD(Context context) {
        mContext = context;
        mDialog = new HudDialog(context);
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * SPIN_INDETERMINATE, the only style, shows the spinner image turning without end.
     */
    public KProgressHUD setStyle(Style style) {
        ImageView spinner = new ImageView(mContext);
        spinner.setImageResource(Res.Drawable.getId(mContext, Res.Drawable.kprogresshud_spinner));
        mDialog.setIndicator(spinner);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    /**
     * May be called before or while showing. A null or empty label hides the label view.
     */
    public KProgressHUD setLabel(String label) {
        mDialog.setLabel(label);
        return this;
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    private static class HudDialog extends Dialog {

        private final Context mContext;
        private View mIndicator;
        private String mLabel;
        private FrameLayout mContainer;
        private TextView mLabelText;

        HudDialog(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(Res.Layout.getId(mContext, Res.Layout.kprogresshud_hud));
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Rounded translucent box behind the indicator and the label.
            GradientDrawable box = new GradientDrawable();
            box.setCornerRadius(10 * mContext.getResources().getDisplayMetrics().density);
            box.setColor(mContext.getResources().getColor(
                    Res.Color.getId(mContext, Res.Color.kprogresshud_default_color)));
            findViewById(Res.View.getId(mContext, Res.View.background)).setBackground(box);

            mContainer = findViewById(Res.View.getId(mContext, Res.View.container));
            mLabelText = findViewById(Res.View.getId(mContext, Res.View.label));
            mContainer.addView(mIndicator);
            updateLabel();
        }

        @Override
        protected void onStart() {
            super.onStart();
            RotateAnimation spin = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            mIndicator.startAnimation(spin);
        }

        @Override
        protected void onStop() {
            super.onStop();
            mIndicator.clearAnimation();
        }

        void setIndicator(View indicator) {
            if (mContainer != null) {
                mContainer.removeAllViews();
                mContainer.addView(indicator);
            }
            mIndicator = indicator;
        }

        void setLabel(String label) {
            mLabel = label;
            if (mLabelText != null) {
                updateLabel();
            }
        }

        private void updateLabel() {
            mLabelText.setText(mLabel);
            mLabelText.setVisibility(TextUtils.isEmpty(mLabel) ? View.GONE : View.VISIBLE);
        }
    }
}
