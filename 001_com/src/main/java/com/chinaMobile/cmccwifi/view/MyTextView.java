/*
 * Draws a TextView's text line by line so that soft-wrapped lines are stretched to the full view
 * width, while lines ending in a newline and the last line stay left-aligned. onDraw takes the
 * line breaks from the view's own Layout and hands each wrapped line to drawJustifiedLine, which
 * places the characters one by one. baselineY and measuredWidth are fields that onDraw sets before
 * it makes that call.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Description: 可以两端对齐显示的TextView
 */

public class MyTextView extends AppCompatTextView {
	private int baselineY;
    private int measuredWidth;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so this loop is the only text rendering; text is drawn
		// from x 0 without applying padding or gravity.
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
        measuredWidth = getMeasuredWidth();

		String text = getText().toString();
		baselineY = 0;
		// The first baseline sits one text size below the top, and each later line adds
		// textHeight.
		baselineY += getTextSize();

		Layout layout = getLayout();
		if (layout == null){
			return;
		}

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Example: ascent -16.2 and descent 4.1 give ceil(20.3) = 21; with multiplier 1.2 and add
        // 0 the step is (int) 25.2 = 25.
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

		for (int i = 0; i < layout.getLineCount(); i++){
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);

            float desiredWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

			String line = text.substring(lineStart, lineEnd);
			if (i < layout.getLineCount() - 1) {
				// A line that does not end in a newline was broken by wrapping, so it is
				// justified.
				if (!isWrappedLine(line)){
                    canvas.drawText(line, 0, baselineY, paint);
				}else {
                    drawJustifiedLine(canvas, lineStart, line, desiredWidth);
				}
			}else {
                canvas.drawText(line, 0, baselineY, paint);
			}

            baselineY += textHeight;
		}
	}

    private void drawJustifiedLine(Canvas canvas, int lineStart,
                                            String line, float desiredWidth) {
        float startX = 0;
        // A leading two-space indent is drawn as-is and the line then continues from its third
        // character.
        if (hasIndent(lineStart, line)) {
            canvas.drawText("  ", startX, baselineY, getPaint());
            startX += StaticLayout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }

        // Counted after any half-width indent is removed, while desiredWidth still covers the
        // whole original line. Example: width 300, desired width 280 and 11 characters give 2
        // pixels after each character.
        int numCharacters = line.length();
        int letterIndex = 0;
        // A leading pair of full-width spaces is drawn as one unstretched block and skipped by the
        // character loop.
        if (line.length() > 2 && line.charAt(0) == '　' && line.charAt(1) == '　') {
            String firstTwo = line.substring(0, 2);
            float firstTwoWidth = StaticLayout.getDesiredWidth(firstTwo, getPaint());
            canvas.drawText(firstTwo, startX, baselineY, getPaint());
            startX += firstTwoWidth;
            letterIndex = 2;
        }

        // spread the remaining width evenly between the characters
        float spacing = (measuredWidth - desiredWidth) / (numCharacters - 1);

        for (int i = letterIndex; i < line.length(); i++) {
            String letter = String.valueOf(line.charAt(i));
            float letterWidth = StaticLayout.getDesiredWidth(letter, getPaint());
                canvas.drawText(letter, startX, baselineY, getPaint());
            startX += letterWidth + spacing;
        }
    }


    private boolean hasIndent(int startOffset, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isWrappedLine(String line){
    	// True only for a non-empty line whose last character is not a newline.
    	return line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }
}
