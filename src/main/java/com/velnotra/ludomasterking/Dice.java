package com.velnotra.ludomasterking;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * An image view that acts as the game die: it holds the last value, draws the matching face and
 * animates its movement, scale and tint between players. roll and setValue update the value and
 * play a sound through GameController. After a move that includes a shrink or a grow, the end of
 * the animation asks GameController to roll if allowed.
 */
public class Dice extends androidx.appcompat.widget.AppCompatImageView {
    private Random random;
    /**
     * 0 means no roll yet and shows the empty face; rolls give 1 to 6.
     */
    private int value;

    public int getValue() {
        return this.value;
    }

    public Dice(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.random = new Random();
        this.value = 0;
        showFace(this.value);
    }

    /**
     * Values outside 0..6 return early and leave the current image in place.
     */
    private void showFace(int val) {
        int resId;
        switch (val) {
            case 0:
                resId = R.drawable.dice_empty;
                break;
            case 1:
                resId = R.drawable.dice_1;
                break;
            case 2:
                resId = R.drawable.dice_2;
                break;
            case 3:
                resId = R.drawable.dice_3;
                break;
            case 4:
                resId = R.drawable.dice_4;
                break;
            case 5:
                resId = R.drawable.dice_5;
                break;
            case 6:
                resId = R.drawable.dice_6;
                break;
            default:
                return;
        }
        setImageResource(resId);
    }

    public void roll() {
        // nextInt(6) gives 0..5, so adding 1 maps onto die faces 1..6.
        this.value = this.random.nextInt(6) + 1;
        showFace(this.value);
        GameController.getInstance().playSound(0);
    }

    /**
     * There is no range check: a value outside 0..6 is stored, but the image stays as it was.
     */
    public void setValue(int val) {
        this.value = val;
        showFace(this.value);
        GameController.getInstance().playSound(0);
    }

    private ObjectAnimator createGrowAnimator() {
        // Scales to 1.65 times its size over 100 ms after a 50 ms delay; createShrinkAnimator
        // restores scale 1.0 with the same timing.
        ObjectAnimator growAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.65f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.65f));
        growAnim.setDuration(100L);
        growAnim.setStartDelay(50L);
        return growAnim;
    }

    private ObjectAnimator createShrinkAnimator() {
        ObjectAnimator shrinkAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f));
        shrinkAnim.setDuration(100L);
        shrinkAnim.setStartDelay(50L);
        return shrinkAnim;
    }

    public void shrink() {
        ObjectAnimator shrinkAnim = createShrinkAnimator();
        shrinkAnim.start();
    }

    public void grow() {
        ObjectAnimator growAnim = createGrowAnimator();
        growAnim.start();
    }

    public void animateMove(Point target, boolean shrink, boolean grow, boolean firstRoll, final int playerColor) {
        ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.X, target.x), PropertyValuesHolder.ofFloat(View.Y, target.y));
        moveAnim.setDuration(250L);
        moveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The face is blanked and tinted with the player's color when movement begins, not
                // when it ends.
                Dice.this.showFace(0);
                Dice.this.setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);
            }
        });
        // Only a move combined with a shrink or a grow goes through the AnimatorSet and so ends by
        // calling rollDiceIfAllowed; a plain move just slides the die with no callback.
        if (shrink || grow) {
            AnimatorSet animSet = new AnimatorSet();
            // With both flags the die shrinks while moving and grows once the move ends; the set
            // waits 500 ms on the first roll and 50 ms otherwise.
            if (shrink) {
                animSet.play(moveAnim).with(createShrinkAnimator());
            }
            if (grow) {
                animSet.play(createGrowAnimator()).after(moveAnim);
            }
            animSet.setStartDelay(firstRoll ? 500L : 50L);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    GameController.getInstance().rollDiceIfAllowed();
                }
            });
            animSet.start();
            return;
        }
        moveAnim.start();
    }

    public void returnToStart() {
        clearAnimation();
        Point p = GameController.getInstance().board.getDicePosition(GameController.getInstance().getCurrentPlayer().seat);
        ObjectAnimator returnAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.X, p.x), PropertyValuesHolder.ofFloat(View.Y, p.y));
        // A 1 ms animation places the die at the current player's dice position almost at once;
        // clearAnimation first clears any view animation.
        returnAnim.setDuration(1L);
        returnAnim.start();
    }

    public void moveTo(Point target, final int playerColor) {
        Point center = GameController.getInstance().getScreenCenter();
        // Slides from the screen center to the target over 300 ms and then grows; the tint is
        // applied immediately, before the animation runs.
        ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.X, center.x, target.x), PropertyValuesHolder.ofFloat(View.Y, center.y, target.y));
        moveAnim.setDuration(300L);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(moveAnim).before(createGrowAnimator());
        animSet.start();
        setColorFilter(playerColor, PorterDuff.Mode.MULTIPLY);
    }
}
