/*
 * Draws one player's token as a custom View and keeps its progress in stepCount and pathPosition.
 * advance updates the counters first, then plays one bouncing hop per board cell; when the last
 * hop ends it reports to GameController and, if the token has finished, redraws it and pulses it.
 * returnHome and snapToPosition move the token without the per-step sequence. onSizeChanged must
 * run before onDraw, because the circle is sized from diameter and radius.
 */
package com.velnotra.ludomasterking;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One token on the board. stepCount is 0 at home and Board.finishStep when finished. pathPosition
 * (the board cell) is -1 at home; boardIndex is the piece number 0-3.
 */
public class PieceView extends View {
	// Properties
	public int playerIndex;
	public int boardIndex;
	public int stepCount;
	public int pathPosition;
    public boolean highlighted;
    /**
     * diameter and radius are set only in onSizeChanged; onDraw centres everything on diameter / 2
     * for both axes.
     */
    public float diameter;
    public float radius;
	
	// Fields
	private Paint fillPaint, strokePaint = new Paint();
    /**
     * All three overlays are decoded and rescaled once here, to 25, 15 and 30 dp squares, so
     * onDraw only blits them.
     */
    private Bitmap highlightBitmap, blurBitmap, starBitmap;
	
	public PieceView(Context context, AttributeSet attr) {
		super(context, attr);		
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The fill circle in onDraw is inset by this stroke width, so the outline does not cover
        // the fill's edge.
        this.strokePaint.setStrokeWidth(GameController.getInstance().dpToPx(1));
        this.strokePaint.setAntiAlias(true);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);

        this.highlightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.highlight_blur_mask);
        Matrix resizeMatrix = new Matrix();
        resizeMatrix.postScale((float) GameController.getInstance().dpToPx(25) / (float) this.highlightBitmap.getWidth(), (float) GameController.getInstance().dpToPx(25) / (float) this.highlightBitmap.getHeight());
        this.highlightBitmap = Bitmap.createBitmap(this.highlightBitmap, 0, 0, this.highlightBitmap.getWidth(), this.highlightBitmap.getHeight(), resizeMatrix, false);

        this.blurBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.blur_mask);
        // setScale replaces the matrix set by postScale above, so each bitmap's scale starts fresh
        // instead of compounding with the previous one.
        resizeMatrix.setScale((float) GameController.getInstance().dpToPx(15) / (float) this.blurBitmap.getWidth(), (float) GameController.getInstance().dpToPx(15) / (float) this.blurBitmap.getHeight());
        this.blurBitmap = Bitmap.createBitmap(this.blurBitmap, 0, 0, this.blurBitmap.getWidth(), this.blurBitmap.getHeight(), resizeMatrix, false);

        this.starBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.star);
        resizeMatrix.setScale((float) GameController.getInstance().dpToPx(30) / (float) this.starBitmap.getWidth(), (float) GameController.getInstance().dpToPx(30) / (float) this.starBitmap.getHeight());
        this.starBitmap = Bitmap.createBitmap(this.starBitmap, 0, 0, this.starBitmap.getWidth(), this.starBitmap.getHeight(), resizeMatrix, false);
	}
	
	/**
	 * Builds one animator set per entry in stepPositions and plays them in order, so n steps take
	 * 300 ms each: three cells take 900 ms.
	 */
	private void animateSteps(List<Point> stepPositions) {
		List<Animator> animts = new ArrayList<Animator>();
		for(int i = 0; i < stepPositions.size(); ++ i) {				
			// Animate to destination
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
				PropertyValuesHolder.ofFloat(View.X, stepPositions.get(i).x),
				PropertyValuesHolder.ofFloat(View.Y, stepPositions.get(i).y));
			animator.setDuration(300);
			
			// Scale
			ObjectAnimator scaler = ObjectAnimator.ofPropertyValuesHolder(this,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1.25f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.25f));
			// One reverse repeat gives 150 ms up to 1.25x and 150 ms back, matching the 300 ms
			// move so the bounce ends with the hop.
			scaler.setRepeatCount(1);
			scaler.setRepeatMode(ValueAnimator.REVERSE);
			scaler.setDuration(150);
            scaler.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // stepCount has already been updated by advance, so this tests the final count
                    // for every hop. A piece leaving home on a 6 has stepCount 1 and gets no
                    // shrinkOut effect.
                    if(PieceView.this.stepCount > 1) {
                        ScaleSquareView view = GameController.getInstance().getAnimator();
                        if (view != null) {
                            // The point passed is the view's position when this hop starts, which
                            // is the cell being left.
                            view.shrinkOut(new Point((int) PieceView.this.getX(), (int) PieceView.this.getY()), PieceView.this.fillPaint.getColor());
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Because of the single repeat, this fires once per hop, at the peak of the
                    // bounce.
                    GameController.getInstance().playSound(1);
                }
            });

			AnimatorSet set = new AnimatorSet();
			// with() starts the move and the bounce together inside each step.
			set.play(animator).with(scaler);				
			animts.add(set);
		}
	
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(animts);
		set.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationCancel(Animator anim) { }

			@Override
			public void onAnimationEnd(Animator anim) {
				// Called only after the whole sequence, when stepCount and pathPosition already
				// hold the new values.
				GameController.getInstance().onPieceMoved(PieceView.this);

                if(PieceView.this.isFinished()){
                    GameController.getInstance().playSound(3);
                    // Redraws so that onDraw switches to the star overlay now that isFinished is
                    // true.
                    PieceView.this.invalidate();

                    PieceView.this.pulse();
                }
			}

			@Override
			public void onAnimationRepeat(Animator anim) { }

			@Override
			public void onAnimationStart(Animator anim) { }
		});
		
		set.start();	
	}

    /**
     * Scales the token to 0.7x over 50 ms.
     */
    private void pulse() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f));
        animator.setDuration(50);
        animator.start();
    }

	/**
	 * The boardIndex parameter shadows the field. It is stored in pathPosition, and the
	 * piece-number field is left unchanged.
	 */
	public void advance(int moves, int boardIndex, List<Point> stepPositions) {
		// Leaving home on a 6 counts as one step whatever moves holds. Otherwise moves is added,
		// so a piece on step 10 rolling 4 ends on 14.
		if(isAtStart() == true && moves == 6) {
			stepCount += 1;
		} else {
			stepCount += moves;
		}
		this.pathPosition = boardIndex;
		animateSteps(stepPositions);
	}
	
	/**
	 * The start values are given explicitly, so the token first jumps to the screen centre and
	 * then slides to coordinates.
	 */
	public void animateTo(Point coordinates)
	{
		Point center = GameController.getInstance().getScreenCenter();
		
		// Animate to destination
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
			PropertyValuesHolder.ofFloat(View.X, center.x, coordinates.x),
			PropertyValuesHolder.ofFloat(View.Y, center.y, coordinates.y));
		animator.setDuration(300);
		animator.start();		
	}
	
	public boolean isFinished() {
		// Only an exact match counts as finished.
		if(stepCount == Board.finishStep) {
			return true;
		}else {
			return false;
		}
	}
	
	public void returnHome(Point position) {
		// The counters are reset before the animation starts, so isAtStart is already true while
		// the token is still sliding home.
		stepCount = 0;
		// A pathPosition of -1 marks a piece at home, off the board.
		pathPosition = -1;
		
		// Animate to destination
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
			PropertyValuesHolder.ofFloat(View.X, position.x),
			PropertyValuesHolder.ofFloat(View.Y, position.y));
		animator.setDuration(300);
		animator.start();
        // The sound starts together with the slide, not when it ends.
        GameController.getInstance().playSound(2);
	}
	
	public boolean isInHomeLane() {
		// The range is half-open, from Board.pathStart inclusive to finishStep exclusive: steps
		// 52 to 56.
		return stepCount >= Board.pathStart && stepCount < Board.finishStep;
	}
	
	public boolean isAtStart() {
		return stepCount == 0;
	}
	
	/**
	 * The field boardIndex, the piece number, is what selects the position from the board.
	 */
	public void snapToPosition(){
		clearAnimation();
		
		// Animate to destination
		Point pos = GameController.getInstance().board.getPiecePosition(this, boardIndex);
		
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
			PropertyValuesHolder.ofFloat(View.X, pos.x),
			PropertyValuesHolder.ofFloat(View.Y, pos.y));
		// A 1 ms animator moves the token to its cell almost at once, through the same X/Y
		// properties the other moves use.
		animator.setDuration(1);
		animator.start();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        // The fill color is read from the player's color field on every draw.
        this.fillPaint.setColor(GameController.getInstance().getPlayer(this.playerIndex).color);
		// The fill uses radius minus the stroke width, and the outline is drawn on radius itself.
		canvas.drawCircle(this.diameter / 2f, this.diameter / 2f, radius - this.strokePaint.getStrokeWidth(), this.fillPaint);
		canvas.drawCircle(this.diameter / 2f, this.diameter / 2f, radius, this.strokePaint);

        // A finished token shows only the star; otherwise highlighted chooses between the
        // highlight and blur overlays. The getWidth() / 2 offsets use integer division.
        if(this.isFinished()){
            canvas.drawBitmap(this.starBitmap, (this.diameter / 2f) - (this.starBitmap.getWidth() / 2), (this.diameter / 2f) - (this.starBitmap.getHeight() / 2), null);
        }else {
            if (this.highlighted) {
                canvas.drawBitmap(this.highlightBitmap, (this.diameter / 2f) - (this.highlightBitmap.getWidth() / 2), (this.diameter / 2f) - (this.highlightBitmap.getHeight() / 2), null);
            } else {
                canvas.drawBitmap(this.blurBitmap, (this.diameter / 2f) - (this.blurBitmap.getWidth() / 2), (this.diameter / 2f) - (this.blurBitmap.getHeight() / 2), null);
            }
        }
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.diameter = w;
        // w / 2 is integer division, so a 61 px width gives 30 before the 3 dp inset is
        // subtracted.
        this.radius = w / 2 - GameController.getInstance().dpToPx(3);
    }
}
