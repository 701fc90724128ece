package com.sp.sdk.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView whose chosen parts of the text are coloured and clickable.
 */
public class CSSTextView extends TextView {

    public interface OnClickSpan {
        void onClick(String text);
    }

    public CSSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours every occurrence of part in the current text and reports a tap on it to l. Spans
     * set by earlier calls are kept.
     */
    public void setTextArrColor(final String part, final int color, final OnClickSpan l) {
        SpannableString text = new SpannableString(getText());
        String s = text.toString();
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + part.length())) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    l.onClick(part);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                }
            }, i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
