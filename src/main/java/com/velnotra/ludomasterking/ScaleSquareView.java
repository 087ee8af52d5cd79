/*
 * Draws one filled, anti-aliased square and animates its scale at a given position. A caller
 * places it with shrinkOut, a one-shot scale from full size to zero, or pulseIn, an endless
 * grow-and-shrink loop. Each call replaces the stored animator, so endAnimation acts on the most
 * recent one. Both animations show the view when they start and hide it when they end. After a
 * shrink ends, the view passes itself to the GameController's queueAnimation; a pulse ends only
 * when endAnimation is called.
 */
package com.velnotra.ludomasterking;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ScaleSquareView extends View {
    /**
     * Both are set in onSizeChanged: width is the view's pixel width and also serves as its
     * height, and inset is a 2 dp margin converted to pixels.
     */
    public float width, inset;
    private Paint paint = new Paint();
    private ObjectAnimator animator;

    public ScaleSquareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.paint.setAntiAlias(true);
    }

    protected void onDraw(Canvas canvas) {
        // The square spans from inset to width minus inset on both axes; for example, a 100 px
        // view with a 4 px inset draws from 4 to 96.
        canvas.drawRect(this.inset, this.inset, this.width - this.inset, this.width - this.inset, this.paint);
    }

    protected void onSizeChanged(int wi, int h, int oldw, int oldh) {
        super.onSizeChanged(wi, h, oldw, oldh);
        this.width = wi;
        this.inset = GameController.getInstance().dpToPx(2.0F);
    }

    public void endAnimation() {
        // end() jumps to the final scale and fires onAnimationEnd, so a shrink still hides and
        // queues the view and a pulse is hidden at its end value.
        this.animator.end();
    }

    public void shrinkOut(Point loc, int color) {
        this.paint.setColor(color);
        this.setX((float) loc.x);
        this.setY((float) loc.y);
        this.setScaleX(1.0F);
        this.setScaleY(1.0F);
        // The scale runs about the default pivot, the view's centre, so the square collapses
        // toward its middle.
        PropertyValuesHolder plvH1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0F);
        PropertyValuesHolder plvH2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0F);
        this.animator = ObjectAnimator.ofPropertyValuesHolder(this, plvH1, plvH2);
        this.animator.setDuration(350L);
        // The view waits 150 ms and then shrinks over 350 ms, so the whole effect takes 500 ms.
        this.animator.setStartDelay(150L);
        this.animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ScaleSquareView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ScaleSquareView.this.setVisibility(View.INVISIBLE);
                GameController.getInstance().queueAnimation(ScaleSquareView.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        this.animator.start();
    }

    public void pulseIn(Point loc, int color, long delay) {
        this.paint.setColor(color);
        this.setX((float) loc.x);
        this.setY((float) loc.y);
        this.setScaleX(0.0F);
        this.setScaleY(0.0F);
        PropertyValuesHolder plvH1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F);
        PropertyValuesHolder plvH2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F);
        this.animator = ObjectAnimator.ofPropertyValuesHolder(this, plvH1, plvH2);
        this.animator.setDuration(600L);
        this.animator.setRepeatMode(ValueAnimator.REVERSE);
        // -1 is ValueAnimator.INFINITE. With REVERSE, each cycle grows from 0 to 1 and then
        // shrinks back, 600 ms each way, so this animator never ends on its own.
        this.animator.setRepeatCount(-1);
        this.animator.setStartDelay(delay);
        this.animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ScaleSquareView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ScaleSquareView.this.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        this.animator.start();
    }
}
