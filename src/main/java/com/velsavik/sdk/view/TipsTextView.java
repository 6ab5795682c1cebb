/*
 * Temporarily replaces a TextView's text with a tip, drawn as a white, horizontally centred string
 * on a red rounded box whose opacity animates, and then puts the original text back. showTip
 * stores the tip, blanks the text and schedules fadeTask. Each onDraw while a tip is set advances
 * alpha by alphaStep, reposts fadeTask while alpha is between 0 and 255, and at full opacity stops
 * stepping and schedules holdTask. When alpha ends at 0, the tip state is reset and the text saved
 * by setText is restored; a touch while holdTask is pending swaps it for a RestoreTask.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velsavik.sdk.utils.DensityUtils;

public class TipsTextView extends AppCompatTextView {
	
	private String tipText;

	
	
	/**
	 * Current opacity of the box and the tip, kept within 0 to 255 by onDraw.
	 */
	private int alpha;
	private Runnable fadeTask = new FadeInTask(this);
	private Runnable holdTask = new HoldTask(this);



    public TipsTextView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsTextView(Context context) {
        super(context);
    }


    public void showTip(String tip) {
        tipText = tip;
        // super.setText is used so that fullText keeps the text to restore instead of the blank.
        super.setText("", BufferType.NORMAL);
        setClickable(false);
        postDelayed(fadeTask, 20);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (tipText != null) {
            // With a step of 20 from 0, the draws give 20, 40, up to 240, and then 260 is clamped
            // to 255 on the 13th draw.
            alpha += alphaStep;

            if (alpha > 255) {
                alpha = 255;
                alphaStep = 0;
                postDelayed(holdTask, 1500);
            } else if (alpha < 0) {
                alpha = 0;
            }


            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            int c = Color.argb(alpha, 0xFF, 0x0, 0x0);
            p.setColor(c);

            RectF rect = new RectF();
            rect.left = 0;
            rect.top = 0;
            rect.right = getWidth();
            rect.bottom = getHeight();

            float s = DensityUtils.dpToPx(getContext(), 6.0f);
            canvas.drawRoundRect(rect, s, s, p);


            Rect r = new Rect(0, 0, getWidth(), getHeight());
            
            p.setStrokeWidth(3.0f);
            
            
            float ts = getTextSize();
            p.setTextSize(ts);
            
            
            // Shrinks only the paint's size, one unit at a time, until the tip fits with 20 pixels
            // to spare.
            while (ts > 0 && p.measureText(tipText) > getWidth() - 20) {
            	ts -= 1.0f;
            	p.setTextSize(ts);
            }
            

            c = Color.argb(alpha, 0xFF, 0xFF, 0xFF);
            p.setColor(c);
            p.setStyle(Paint.Style.FILL);

            Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
            // Centres the text vertically: a height of 100 with font top -30 and bottom 8 gives
            // (100 - 8 + 30) / 2 = 61.
            int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;
            // 下面这行是实现水平居中
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(tipText, r.centerX(), baseline, p);

            if (alpha == 255 &&  alphaStep == 0) {
                return;
            }

            if (alpha < 255 && alpha > 0) {
                postDelayed(fadeTask, 20);
            } else if (alpha != 255) {
            	tipText = null;
                alpha = 0;
                alphaStep = 20;
                setClickable(true);
                super.setText(fullText, BufferType.NORMAL);
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tipText != null) {
            // A RestoreTask is posted only when removeCallbacks reports holdTask as removed.
            if (removeCallbacks(holdTask)) {
                Runnable delayFadeOut = new RestoreTask(this);
                postDelayed(delayFadeOut, 100);
            }
        }
        return super.onTouchEvent(event);
    }
    
    
    /**
     * Has no initializer, so the text that TextView's constructor passes to setText is kept rather
     * than reset after super returns.
     */
    private CharSequence fullText;
    @Override
    public void setText(CharSequence text, BufferType type) {
		fullText = text;
		setTag("122454124");
		super.setText(text, type);
	}

	/**
	 * Package-private, so other code in this package can change it; it is set back to 20 after
	 * every tip.
	 */
	int alphaStep = 20;



    public void restoreText() {
        tipText = null;
        alpha = 0;
        alphaStep = 20;
        postInvalidate();
        setClickable(true);
        super.setText(fullText, BufferType.NORMAL);
    }
}
