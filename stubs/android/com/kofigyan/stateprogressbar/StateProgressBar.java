// Stands in for com.kofigyan.stateprogressbar.StateProgressBar (not served): a small View drawing
// numbered state circles on a line, the current one highlighted, with a description under each.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {
    /**
     * The library's enum goes on to FIVE, so this stub can show no more than four states.
     */
    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int DONE = 0xFF4CAF50;
    private static final int CURRENT = 0xFF2196F3;
    private static final int PENDING = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int maxState = 4;
    private int currentState = 1;
    private boolean currentCompleted;
    private String[] descriptions = new String[0];

    public StateProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View here: none of the library's own XML attributes are read, so a
     * bar declared in a layout keeps the defaults set in code until the setters are called.
     */
    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxStateNumber(StateNumber number) {
        maxState = number.getValue();
        if (currentState > maxState) currentState = maxState;
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber number) {
        currentState = Math.min(number.getValue(), maxState);
        invalidate();
    }

    public void setStateDescriptionData(String[] data) {
        descriptions = data.clone();
        invalidate();
    }

    /** Whether the current state is shown as completed too (the states before it always are). */
    public void checkStateCompleted(boolean completed) {
        currentCompleted = completed;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (72 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) maxState;
        float radius = Math.min(14 * density, step / 3);
        float cy = radius + 4 * density;
        paint.setStrokeWidth(3 * density);
        for (int i = 1; i <= maxState; i++) {
            float cx = step * (i - 0.5f);
            boolean done = i < currentState || (i == currentState && currentCompleted);
            int color = done ? DONE : i == currentState ? CURRENT : PENDING;
            if (i < maxState) {
                paint.setColor(i < currentState ? DONE : PENDING);
                canvas.drawLine(cx + radius, cy, cx + step - radius, cy, paint);
            }
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius);
            canvas.drawText(done ? "\u2713" : String.valueOf(i), cx, cy + radius / 3, paint);
            if (i <= descriptions.length) {
                paint.setColor(i == currentState ? CURRENT : Color.GRAY);
                paint.setTextSize(11 * density);
                float y = cy + radius + 14 * density;
                for (String line : descriptions[i - 1].split("\n")) {
                    canvas.drawText(line, cx, y, paint);
                    y += 13 * density;
                }
            }
        }
    }
}
