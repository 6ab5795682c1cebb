/*
 * Draws a TextView's text itself, line by line from its Layout, stretching every line except the
 * last so that its characters fill the view's measured width. onDraw sets the shared baselineY and
 * viewWidth fields and then calls drawJustifiedLine for each line, which reads them. A line that
 * is empty, ends in a newline, or is the last line is drawn left-aligned as it is. Two leading
 * ASCII spaces or two leading full-width spaces are drawn as one block before the extra spacing is
 * spread over the remaining characters.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class AlignedTextView extends AppCompatTextView{

    /**
     * Baseline of the line being drawn; onDraw resets it and then advances it after each line.
     */
    private int baselineY;
    private int viewWidth;

    public AlignedTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * A line ending in a newline keeps its natural spacing, and a null or empty line has nothing
     * to spread.
     */
    private boolean needsJustify(String line) {

        if (line == null || line.length() == 0)
            return false;
        if (line.charAt(line.length() - 1) == '\n')
            return false;

        return true;
    }

    private void drawJustifiedLine(Canvas canvas, int start, String line, float lineWidth){

        float startX = 0;
        float startY = baselineY;
        if (isIndented(start, line)) {

            canvas.drawText("  ", startX, baselineY, getPaint());
            startX += StaticLayout.getDesiredWidth("  ", getPaint());

            line = line.substring(2);
        }
        // Extra width is split evenly over the gaps between characters: with viewWidth 300,
        // lineWidth 280 and 11 characters, numGaps is 10, so each character is followed by 2 extra
        // pixels.
        int numGaps = line.length() - 1;
        float justifyWidth = (viewWidth - lineWidth) / numGaps;

        int offset = 0;

        if (line.length() > 2 && line.charAt(0) == '\u3000'
                && line.charAt(1) == '\u3000') {
            // 开头的两个全角空格作为整体绘制，不参与两端对齐
            String text2Draw = line.substring(0, 2);
            float desiredWidth = StaticLayout.getDesiredWidth(
                    text2Draw, getPaint());
            canvas.drawText(text2Draw, startX, startY, getPaint());
            startX += desiredWidth;
            offset = 2;
            // The two full-width spaces take no extra space, so the spread is recomputed over two
            // fewer gaps.
            justifyWidth = (viewWidth - lineWidth) / (numGaps - offset);
        }

        for (int i = offset; i<line.length(); i++){
            String text2Draw = String.valueOf(line.charAt(i));
            float desiredWidth = StaticLayout.getDesiredWidth(
                    text2Draw, getPaint());
            canvas.drawText(text2Draw, startX, startY, getPaint());
            // Each character advances by its own width plus the even share, which puts the last
            // character near the right edge.
            startX += desiredWidth + justifyWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        TextPaint paint = getPaint();
        int textColor = getCurrentTextColor();
        paint.setColor(textColor);
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();

        String text = getText().toString();

        // The first baseline sits one text size below the top; no padding or ascent is added.
        baselineY = 0;
        baselineY += getTextSize();

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The line step is the font height rounded up, then scaled by the layout's spacing: ascent
        // to descent of 37.4 gives 38, and a multiplier of 1.2 with no added spacing gives 45
        // after the int cast.
        int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        fontHeight = (int) (fontHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        for (int i = 0; i<layout.getLineCount(); i++) {

            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);

            // The last line is never stretched, even when it has no trailing newline.
            if (i < layout.getLineCount() - 1) {

                if (needsJustify(line))
                    drawJustifiedLine(canvas, lineStart,line, lineWidth);
                else
                    canvas.drawText(line, 0, baselineY, paint);
            } else {
                canvas.drawText(line, 0, baselineY, paint);
            }
            baselineY += fontHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    private boolean isIndented(int lineStart, String s) {
        if (s.length() > 3 && s.charAt(0) == ' '
                && s.charAt(1) == ' ')
            return true;
        return false;
    }
}
