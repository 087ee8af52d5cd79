/*
 * Keeps a reusable set of ScaleSquareView children inside a ConstraintLayout. Views move between a
 * free list and an active list: acquire takes from the free list and grows the pool when it is
 * empty, while release, releaseAt and releaseAll return views to it. No view is ever removed from
 * the layout. The constructor seeds six views sized to twice the board's cell size, and
 * constrainFree later resizes the whole pool.
 */
package com.velnotra.ludomasterking;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.List;

public class SquareViewPool {
    private List<ScaleSquareView> freeViews = new ArrayList<>();
    private List<ScaleSquareView> activeViews = new ArrayList<>();
    private Context context;
    private ConstraintLayout layout;

    public SquareViewPool(Context context, ConstraintLayout layout) {
        this.context = context;
        this.layout = layout;

        // seed the pool with 6 views
        for (int i = 0; i < 6; i++) createView();
    }

    private void createView() {
        // create square view
        ScaleSquareView view = new ScaleSquareView(context, null);
        // Ids count up from 2001 using the total pool size, so the sixth view gets 2006; they stay
        // unique because no view is ever removed.
        view.setId(2000 + freeViews.size() + activeViews.size() + 1);
        layout.addView(view);

        int width = GameController.getInstance().board.getCellSize() * 2;
        ConstraintSet constraint = new ConstraintSet();

        // set size of the view
        constraint.constrainWidth(view.getId(), width);
        constraint.constrainHeight(view.getId(), width);

        // apply changes
        constraint.applyTo(layout);

        // hide the view for now
        view.setVisibility(View.INVISIBLE);

        // add to list
        freeViews.add(view);
    }

    public ScaleSquareView acquire() {
        // The pool grows by one view only when no free view is left, so its size is the peak
        // number of views in use at once.
        if (freeViews.size() == 0) createView();
        ScaleSquareView p = freeViews.get(0);
        activeViews.add(p);
        freeViews.remove(0);
        return p;
    }

    public void constrainFree(int width) {
        // free all first
        this.releaseAll();

        // constrain all pieces to be the specified width
        for (int i = 0; i < this.freeViews.size(); i++) {
            ScaleSquareView view = this.freeViews.get(i);
            ConstraintSet constraint = new ConstraintSet();
            constraint.constrainWidth(view.getId(), width);
            constraint.constrainHeight(view.getId(), width);
            constraint.applyTo(this.layout);
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void release(ScaleSquareView view) {
        int idx = activeViews.indexOf(view);
        // A view that is not in the active list is ignored, so a second release cannot add it to
        // the free list twice.
        if (idx > -1) {
            freeViews.add(view);
            activeViews.remove(idx);
        }
    }

    public void releaseAll() {
        // Walking backwards keeps the indices of unvisited entries stable while releaseAt removes
        // items.
        for (int i = activeViews.size() - 1; i >= 0; i--) {
            activeViews.get(i).endAnimation();
            releaseAt(i);
        }
    }

    public void releaseAt(int index) {
        if (activeViews.size() > index) {
            freeViews.add(activeViews.get(index));
            activeViews.remove(index);
        }
    }

}
