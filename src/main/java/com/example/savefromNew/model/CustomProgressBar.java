/*
 * A custom View that draws a gray rounded track and an accent-colored fill sized to a progress
 * value from 0 to 100. setProgress clamps the value, redraws and tells an optional listener.
 */
package com.example.savefromNew.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.savefromNew.R;

/**
 * A flat horizontal bar showing a download's progress in percent.
 */
public class CustomProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always between 0 and 100 because setProgress clamps it.
     */
    private int progress;
    private OnProgressChangedListener listener;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The track color is fixed here, while the fill color comes from the theme resource.
        trackPaint.setColor(0xFFE0E0E0);
        barPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps the value: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        // The listener receives the clamped value, not the one passed in.
        if (listener != null) listener.onProgressChanged(this, this.progress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives both bars fully rounded ends.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // The fill width scales with progress: a 300 px width at 40 gives 120 px, and at 0 the
        // fill is empty.
        canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), radius, radius, barPaint);
    }

    public interface OnProgressChangedListener {
        /**
         * The method has a default body, so implementers may leave it out.
         */
        default void onProgressChanged(CustomProgressBar bar, int progress) {
        }
    }
}
