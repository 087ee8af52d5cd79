/*
 * Draws the board and answers geometry questions for pieces and the dice. It turns a piece's step
 * count into a board index, and a board index into a point. computeLayout sets cellSize and the
 * two offsets that every position method reads, so all positions move together when updateLayout
 * recomputes them. Each cell of a seat's quarter is stored once, for seat 0, and turned clockwise
 * once per seat. cellPoint does this when it works out positions, and onDraw does the same when it
 * paints.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The Ludo board: a 15 x 15 cell grid centred in the space above the banner. Seats run clockwise
 * from the top left (0 top left, 1 top right, 2 bottom right, 3 bottom left); each has a 6 x 6
 * base in a corner, an entry square on the shared loop of 52 track cells, a home lane of 5 cells
 * and a triangle of the finish in the middle. The geometry is ready from the constructor on,
 * because the game screen reads it right after inflating, before any layout pass. Points are the
 * top-left of a view two cells wide standing on the cell, in the game layout's coordinates. The
 * board draws only and leaves every touch to the activity.
 *
 * A piece's stepCount is 1 on its entry square, 1 to 51 on the track, 52 to 56 in its home lane and
 * 57 at the finish. Board indices: 0 to 51 are track cells (shared by all seats), 100 + 10 * seat +
 * lane step are home lane cells, and finishPosition is the finish of every seat.
 */
public class Board extends View {
    public static final int MAX_STEPS = 57;
    public static final int finishStep = MAX_STEPS;
    /**
     * Steps 52 to 56 map to home lane cells 0 to 4 by subtracting pathStart.
     */
    public static final int pathStart = 52;
    /**
     * 200 is above every home lane index, the highest being 100 + 30 + 4 = 134. That lets
     * getCellPoint test it before the >= 100 branch.
     */
    public static final int finishPosition = 200;
    /**
     * Each seat's entry square lies 13 track cells after the previous seat's, a quarter of the
     * 52-cell loop.
     */
    public static final int[] startPositions = {0, 13, 26, 39};

    // Seat 0's quarter of the loop as (column, row), from its entry square; the other seats'
    // quarters are this one turned clockwise about the centre.
    private static final int[][] QUARTER = {{1, 6}, {2, 6}, {3, 6}, {4, 6}, {5, 6}, {6, 5}, {6, 4}, {6, 3}, {6, 2}, {6, 1}, {6, 0}, {7, 0}, {8, 0}};

    /**
     * Whole pixels, set only by computeLayout.
     */
    private int cellSize, horizontalOffset, verticalOffset;
    private Paint fillPaint = new Paint(), strokePaint = new Paint();
    private Path path = new Path();

    public Board(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(GameController.getInstance().dpToPx(1));
        this.strokePaint.setColor(Color.GRAY);
        computeLayout();
    }

    /**
     * Sizes the board from the screen and the banner's height, leaving an 8 dp margin on the
     * narrower side.
     */
    private void computeLayout() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height = metrics.heightPixels - GameController.getInstance().getAdHeight();
        // Example: on a 1080 x 1920 screen with a 150 px banner, and with dpToPx(8) giving 24,
        // height is 1770. The smaller side is 1080, so cellSize is (1080 - 48) / 15 = 68 after
        // integer division. The pixels left over go into the offsets.
        this.cellSize = (Math.min(metrics.widthPixels, height) - 2 * (int) GameController.getInstance().dpToPx(8)) / 15;
        // In that example horizontalOffset is (1080 - 1020) / 2 = 30 and verticalOffset is (1770 -
        // 1020) / 2 = 375.
        this.horizontalOffset = (metrics.widthPixels - 15 * this.cellSize) / 2;
        this.verticalOffset = (height - 15 * this.cellSize) / 2;
    }

    /**
     * Recomputes the geometry for a new screen size or banner height. redrawBoard calls nothing
     * else, so the pieces are moved to their new places here when the board has moved.
     */
    public void updateLayout() {
        int oldCellSize = this.cellSize, oldHorizontal = this.horizontalOffset, oldVertical = this.verticalOffset;
        computeLayout();
        // Pieces are moved only when one of the three values changed, but the board is invalidated
        // in every case.
        if (this.cellSize != oldCellSize || this.horizontalOffset != oldHorizontal || this.verticalOffset != oldVertical) {
            for (Player player : GameController.getInstance().players) {
                if (player.active) {
                    player.refreshPieces();
                }
            }
        }
        invalidate();
    }

    public int getCellSize() {
        return this.cellSize;
    }

    /**
     * Gap between the top of the layout and the board; the same gap is left below the board,
     * above the banner.
     */
    public int getVerticalOffset() {
        return this.verticalOffset;
    }

    /**
     * Gap between each side of the screen and the board.
     */
    public int getHorizontalOffset() {
        return this.horizontalOffset;
    }

    /**
     * Board index a piece stands on after steps more steps. A piece in base goes to its entry
     * square whatever the dice.
     */
    public int getTargetIndex(PieceView piece, int steps) {
        if (piece.isAtStart()) {
            return startPositions[piece.playerIndex];
        }
        int step = piece.stepCount + steps;
        // Any total of 57 or more gives the finish. For example, stepCount 55 plus 6 is 61, which
        // still returns 200.
        if (step >= finishStep) {
            return finishPosition;
        }
        if (step >= pathStart) {
            // Example: seat 2 at stepCount 50 moving 4 reaches step 54, which is lane step 2, so
            // the index is 100 + 20 + 2 = 122.
            return 100 + 10 * piece.playerIndex + (step - pathStart);
        }
        // Example: seat 3 at stepCount 20 moving 6 reaches step 26, and (39 + 26 - 1) % 52 = 12.
        // The modulo wraps past the loop's end into the first quarter.
        return (startPositions[piece.playerIndex] + step - 1) % 52;
    }

    /**
     * The piece tells whose triangle of the finish is meant.
     */
    public Point getCellPoint(PieceView piece, int index) {
        if (index == finishPosition) {
            // (6, 7) is the cell just past the end of the home lane, inside the seat's triangle,
            // so finished pieces gather on their own side of the centre.
            return cellPoint(piece.playerIndex, 6, 7);
        }
        if (index >= 100) {
            // The tens digit is the seat and the units digit the lane step. Lane steps are placed
            // at columns 1 to 5 of row 7 before turning.
            return cellPoint((index - 100) / 10, 1 + (index - 100) % 10, 7);
        }
        // index / 13 picks the quarter and index % 13 the cell in it. For example, index 13 is
        // QUARTER[0] = (1, 6) turned once, giving (8, 1), seat 1's entry square. Index 51 is (8,
        // 0) turned three times, giving (0, 6), the cell just before seat 0's entry.
        return cellPoint(index / 13, QUARTER[index % 13][0], QUARTER[index % 13][1]);
    }

    /**
     * Where the piece stands now: slot pieceNo of its base when at home, else its cell.
     */
    public Point getPiecePosition(PieceView piece, int pieceNo) {
        if (piece.isAtStart()) {
            return getHomePosition(piece.playerIndex, pieceNo);
        }
        return getCellPoint(piece, piece.pathPosition);
    }

    /**
     * Slot pieceNo (0 to 3) of the seat's base, two by two.
     */
    public Point getHomePosition(int seat, int pieceNo) {
        Point corner = getCornerPoint(seat);
        // Example: with cellSize 68, slot 3 sits at the corner plus (7 * 68 / 2, 7 * 68 / 2) =
        // (238, 238). That centres a two-cell view on the circle onDraw paints at 4.5 cells, since
        // 306 - 68 = 238.
        return new Point(corner.x + (1 + 6 * (pieceNo % 2)) * this.cellSize / 2, corner.y + (1 + 6 * (pieceNo / 2)) * this.cellSize / 2);
    }

    /**
     * Top-left corner of the seat's base.
     */
    public Point getCornerPoint(int seat) {
        // Seats 1 and 2 start 9 cells to the right and seats 2 and 3 start 9 cells down, so each 6
        // x 6 base fills its own corner of the 15-cell board.
        return new Point(this.horizontalOffset + (seat == 1 || seat == 2 ? 9 : 0) * this.cellSize, this.verticalOffset + (seat >= 2 ? 9 : 0) * this.cellSize);
    }

    /**
     * The dice sits outside the board beside the seat's base: above or below the board when the
     * screen leaves more room there, else at its side. Its size is its fixed layout width.
     */
    public Point getDicePosition(int seat) {
        int size = GameController.getInstance().dice.getLayoutParams().width;
        int left = this.horizontalOffset, top = this.verticalOffset, right = left + 15 * this.cellSize, bottom = top + 15 * this.cellSize;
        boolean isRight = seat == 1 || seat == 2, isBottom = seat >= 2;
        // The larger offset marks the roomier margin: a tall screen leaves more space above and
        // below the board than beside it.
        if (this.verticalOffset >= this.horizontalOffset) {
            // Top seats sit one cell above the board and bottom seats one cell below it, each
            // three cells in from its own side.
            return new Point(isRight ? right - 3 * this.cellSize - size : left + 3 * this.cellSize, isBottom ? bottom + this.cellSize : top - this.cellSize - size);
        }
        // Here left seats sit one cell left of the board and right seats one cell right of it,
        // each three cells in from the top or bottom edge.
        return new Point(isRight ? right + this.cellSize : left - this.cellSize - size, isBottom ? bottom - 3 * this.cellSize - size : top + 3 * this.cellSize);
    }

    /**
     * Top-left of a view two cells wide centred on cell (column, row) of seat 0's layout, turned
     * clockwise about the centre once per seat.
     */
    private Point cellPoint(int seat, int column, int row) {
        // Each pass maps (column, row) to (14 - row, column), a quarter turn clockwise. For
        // example, (2, 6) becomes (8, 2) after one pass and (12, 8) after two.
        for (int i = 0; i < seat; i++) {
            int c = column;
            column = 14 - row;
            row = c;
        }
        // Subtracting half a cell from the cell's left and top edges centres a view two cells wide
        // on that cell.
        return new Point(this.horizontalOffset + column * this.cellSize - this.cellSize / 2, this.verticalOffset + row * this.cellSize - this.cellSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = this.cellSize;
        this.fillPaint.setColor(Color.WHITE);
        canvas.drawRect(this.horizontalOffset, this.verticalOffset, this.horizontalOffset + 15 * c, this.verticalOffset + 15 * c, this.fillPaint);
        // Each seat's quarter is drawn as seat 0's (top left) and turned clockwise once per seat.
        for (int seat = 0; seat < 4; seat++) {
            // Colours are read from the players on every draw, so a colour change shows at the
            // next invalidate.
            int color = GameController.getInstance().getPlayer(seat).color;
            canvas.save();
            // Rotating before translating turns the whole seat-0 drawing about the board's centre.
            // Positive canvas angles turn clockwise, the same way as cellPoint.
            canvas.rotate(90 * seat, this.horizontalOffset + 7.5f * c, this.verticalOffset + 7.5f * c);
            canvas.translate(this.horizontalOffset, this.verticalOffset);

            // Base with its four slots
            this.fillPaint.setColor(color);
            canvas.drawRect(0, 0, 6 * c, 6 * c, this.fillPaint);
            this.fillPaint.setColor(Color.WHITE);
            // A white square half a cell inside the base leaves a coloured border.
            canvas.drawRect(c / 2, c / 2, 5.5f * c, 5.5f * c, this.fillPaint);
            this.fillPaint.setColor(color);
            for (int n = 0; n < 4; n++) {
                // Circle centres fall at 1.5 and 4.5 cells, the same spots getHomePosition
                // returns.
                canvas.drawCircle((1.5f + 3 * (n % 2)) * c, (1.5f + 3 * (n / 2)) * c, 0.8f * c, this.fillPaint);
            }

            // The left arm: track on rows 6 and 8 and at (0, 7), the entry square at (1, 6) and
            // the home lane from (1, 7) to (5, 7).
            for (int column = 0; column < 6; column++) {
                for (int row = 6; row < 9; row++) {
                    // The entry square and the home lane take the seat colour, and the other arm
                    // cells stay white.
                    this.fillPaint.setColor((row == 7 && column > 0) || (row == 6 && column == 1) ? color : Color.WHITE);
                    canvas.drawRect(column * c, row * c, (column + 1) * c, (row + 1) * c, this.fillPaint);
                    // Every arm cell also gets a grey outline from strokePaint.
                    canvas.drawRect(column * c, row * c, (column + 1) * c, (row + 1) * c, this.strokePaint);
                }
            }

            // The seat's triangle of the finish
            this.fillPaint.setColor(color);
            this.path.reset();
            this.path.moveTo(6 * c, 6 * c);
            this.path.lineTo(6 * c, 9 * c);
            this.path.lineTo(7.5f * c, 7.5f * c);
            this.path.close();
            canvas.drawPath(this.path, this.fillPaint);
            // Undoes this seat's rotation and translation before the next seat is drawn.
            canvas.restore();
        }
    }
}
