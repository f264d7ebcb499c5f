/*
 * Image view that plays the progressbar animation resource through a stepped interpolator, so the
 * progress jumps in frameCount equal steps across duration milliseconds. Every constructor obtains
 * the ProgressBarView styled attributes into typedArray. startAnimation() reads indexes 0 and 1
 * from it and recycles it. setAnimation(int, int) takes explicit values and never touches
 * typedArray.
 */
package com.mall.ibbg.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.mall.ibbg.R;

/**
 * 加载控件
 */
public class ProgressBarView extends ImageView {
    /**
     * Held from construction until it is first read. After recycle() it must not be read again.
     */
    TypedArray typedArray;

    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressBarView);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressBarView);
    }

    public ProgressBarView(Context context) {
        super(context);
        typedArray = getContext().obtainStyledAttributes(null, R.styleable.ProgressBarView);
    }

    private void setAnimation(AttributeSet attrs) {
        // Here the duration defaults to 500 ms, while startAnimation() falls back to 1000 ms when
        // index 1 is absent.
        final int frameCount = typedArray.getInt(0, 12);
        int duration = typedArray.getInt(1, 500);
        // Recycling releases the array, so this path and startAnimation() can each consume it only
        // once, and only the first of them to run.
        typedArray.recycle();

        setAnimation(frameCount, duration);
    }

    public void setAnimation(final int frameCount, int duration) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progressbar);
        animation.setDuration(duration);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Quantizes the input to multiples of 1/frameCount. With frameCount 12, an input
                // of 0.55 gives floor(6.6) = 6, and 6 / 12 = 0.5. Inputs from 0.5 up to just below
                // 0.5833 all map to 0.5, so the image holds still and then jumps to the next step.
                return (float) Math.floor(frameCount * input) / frameCount;
            }
        });
        startAnimation(animation);
    }

    /**
     * Reads frame count from index 0 (default 12) and duration from index 1 (default 1000 ms). A
     * later call throws inside the try, so nothing animates.
     */
    public void startAnimation() {
        try {
            final int frameCount = typedArray.getInt(0, 12);
            final int duration = typedArray.getInt(1, 1000);
            typedArray.recycle();
            setAnimation(frameCount, duration);
        } catch (Exception e) {
        }
    }

}
