package com.malinskiy.superrecyclerview.swipe;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {
    // Values cached from ViewConfiguration: touch slop, min and max fling velocity, animation time
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;

    // Touch-down position and view width
    private float downY;
    private float downX;
    /**
     * Starts below 2 so the first onTouch reads the RecyclerView width into it; a value of 1 also
     * keeps the divisions in handleMove() and handleUp() from dividing by zero before that.
     */
    private int viewWidth = 1;

    // RecyclerView, callbacks and velocity tracker
    private RecyclerView recyclerView;
    private DismissCallbacks callbacks;
    private VelocityTracker velocityTracker;

    // Whether swiping is paused and whether a swipe is in progress
    private boolean paused;
    private boolean swiping;

    // The touch slop signed by the swipe's direction, kept from its start for the later moves
    private int swipingSlop;

    // The touched child view and its adapter position
    private View downView; //View or null
    private int downPosition; //Item position or -1

    // Views waiting for the end of their dismiss animation, and the number of running animations
    private List<PendingDismissData> pendingDismisses = new ArrayList<>();
    private int dismissAnimationRefCount = 0;

    public SwipeDismissRecyclerViewTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Scaled by 16 so only a fast flick counts as a fling; for example a scaled minimum of 50
        // px/s becomes 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * Stores a view and its position in the RecyclerView that
     * should be dismissed after its dismiss animation
     */
    class PendingDismissData implements Comparable<PendingDismissData> {

        public int position;
        public View view;

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        // Orders by descending position
        @Override
        public int compareTo(PendingDismissData other) {
            // Descending: comparing 2 with 5 returns 3, so 5 sorts before 2.
            return other.position - this.position;
        }
    }

    // Decides which positions can be dismissed and receives the dismissed positions
    public interface DismissCallbacks {
        boolean canDismiss(int position);
        void onDismiss(RecyclerView recyclerView, int[] positions);
    }

    /**
     * Handles ACTION_MOVE: starts a horizontal swipe once the touch slop is passed
     * and moves and fades the touched view
     *
     * @param motionEvent Object containing details about the event
     */
    private void handleMove(MotionEvent motionEvent) {
        velocityTracker.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - downX;
        float deltaY = motionEvent.getRawY() - downY;
        // A swipe starts only when horizontal travel passes the touch slop and vertical travel is
        // under half of it; with slop 16, deltaX 40 and deltaY 15 start one, while deltaY 25 does
        // not.
        if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            swiping = true;
            // Holds the slop signed by direction; subtracting it below makes the view start moving
            // from 0 at the slop point instead of jumping; deltaX 40 with slop 16 gives an offset
            // of 24.
            swipingSlop = deltaX > 0 ? touchSlop : -touchSlop;
            // Keeps parents from taking the rest of the gesture once the swipe has started.
            recyclerView.requestDisallowInterceptTouchEvent(true);

            //Sends the RecyclerView a cancel event so it stops handling the gesture
            MotionEvent motionEventCopy = MotionEvent.obtain(motionEvent);
            // The copy keeps the original time and coordinates; only its action is replaced with a
            // cancel.
            motionEventCopy.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(motionEvent) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            recyclerView.onTouchEvent(motionEventCopy);
            // The copy came from obtain(), so it is returned to the pool once the RecyclerView has
            // seen it.
            motionEventCopy.recycle();
        }

        //Moves and fades the touched view on every move once the swipe has started
        if (swiping) {
            ViewHelper.setTranslationX(downView, deltaX - swipingSlop);
            // Alpha is 1 - 2|deltaX|/width, clamped to [0, 1]; with width 1000, deltaX 250
            // gives 0.5, and the view is fully clear at half the width, the same distance at
            // which ACTION_UP dismisses it.
            ViewHelper.setAlpha(
                    downView,
                    Math.max(0, Math.min(1, 1 - 2 * Math.abs(deltaX) / viewWidth)));
        }
    }

    /**
     * Collapses the height of the view and, when no dismiss animation is left,
     * reports all pending positions to the callbacks
     * @param finalView The View that should be removed
     * @param position  The position of the view in the RecyclerView
     */
    private void performDismiss(final View finalView, final int position) {
        final ViewGroup.LayoutParams layoutParams = finalView.getLayoutParams();
        final int finalLayoutHeight = finalView.getHeight();

        ValueAnimator anim = ValueAnimator
                .ofInt(finalLayoutHeight, 1)
                .setDuration(animationTime);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each swipe raises dismissAnimationRefCount when its slide starts; the callback
                // fires only when the last collapse ends, so several quick swipes are reported
                // together in one call.
                dismissAnimationRefCount--;
                if (dismissAnimationRefCount == 0) {
                    // No active animations, process all pending dismisses.
                    //Sorts the dismisses
                    Collections.sort(pendingDismisses);

                    //Fills the dismissPositions with all dismiss-positions
                    //which completed dismiss-animation
                    int[] dismissPositions = new int[pendingDismisses.size()];
                    // Copies the sorted list in order, so the callback gets the highest position
                    // first, e.g. [7, 4, 2], and removing items one by one leaves the lower
                    // positions valid.
                    for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = pendingDismisses.get(i).position;
                    }
                    //Calls the specified callback function to handle the item deletion
                    callbacks.onDismiss(recyclerView, dismissPositions);

                    //Resets the touched position
                    downPosition = -1;

                    //Restores alpha, translation and height of the dismissed views
                    for (PendingDismissData pendingDismiss : pendingDismisses) {
                        ViewHelper.setAlpha(pendingDismiss.view, 1);
                        ViewHelper.setTranslationX(pendingDismiss.view, 0);
                        ViewGroup.LayoutParams lp = pendingDismiss.view.getLayoutParams();
                        lp.height = finalLayoutHeight;
                        pendingDismiss.view.setLayoutParams(lp);
                    }

                    // Send a cancel event
                    long time = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    recyclerView.dispatchTouchEvent(cancelEvent);

                    // Cleared only after the callback and the view restore, which both iterate
                    // this list.
                    pendingDismisses.clear();
                }
            }
        });

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                finalView.setLayoutParams(layoutParams);
            }
        });

        // Added before the animation starts, so the entry exists when the end listener runs.
        pendingDismisses.add(new PendingDismissData(position, finalView));
        anim.start();
    }

    /**
     * Resets the swipe state after a cancelled gesture
     */
    private void handleCancel() {
        //Moves the view back if it was being swiped
        if (downView != null && swiping)
            ViewPropertyAnimator.animate(downView)
                    .translationX(0.0F)
                    .alpha(1.0F)
                    .setDuration(animationTime)
                    .setListener(null);

        //Resets all variables to their default values
        velocityTracker.recycle();
        // With velocityTracker null, onTouch ignores UP, CANCEL and MOVE until the next
        // ACTION_DOWN picks a dismissable child.
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = -1;
        swiping = false;
    }

    /**
     * Handles what should happen when the ACTION_UP event is called
     * @param motionEvent Object containing details about the event
     */
    private void handleUp(MotionEvent motionEvent) {
        //Horizontal distance since touch-down
        float deltaX = motionEvent.getRawX() - downX;
        velocityTracker.addMovement(motionEvent);
        //Sets the unit for measuring velocity
        velocityTracker.computeCurrentVelocity(1000 /* 1 sec */);
        float velocityX = velocityTracker.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityTracker.getYVelocity());
        boolean swipe = false;
        boolean swipeRight = false;


        // Dragging more than half the width dismisses at any speed; with width 1000 that needs
        // more than 500 px. viewWidth / 2 is integer division.
        if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
            //Slide to the left or right
            swipe = true;
            swipeRight = deltaX > 0;
        } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                && absVelocityY < absVelocityX
                && swiping) {
            //Fling
            // Checks if the fling is in the correct direction
            swipe = (velocityX < 0) == (deltaX < 0);
            // A fling whose velocity points against the drag leaves swipe false, so the view goes
            // back; the direction comes from the velocity.
            swipeRight = velocityTracker.getXVelocity() > 0;
        }
        if (swipe && downPosition != -1) {
            // Swipes the item out, then dismisses it
            final View savedDownView = downView;
            // Copied because the fields are reset below, long before the slide animation ends.
            final int savedDownPosition = downPosition ;

            // Counted at slide start, not at collapse start, so a collapse that ends while another
            // item is still sliding does not fire the callback early.
            dismissAnimationRefCount++;
            ViewPropertyAnimator.animate(downView)
                    .translationX(swipeRight ? viewWidth : -viewWidth)
                    .alpha(0.0F)
                    .setDuration(animationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            performDismiss(savedDownView, savedDownPosition);
                        }
                    });
        } else {
            // Moves the view back to its origin
            ViewPropertyAnimator.animate(downView)
                    .translationX(0.0F)
                    .alpha(1.0F)
                    .setDuration(animationTime)
                    .setListener(null);
        }

        //Resets all variables to their default values
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = -1;
        swiping = false;

    }

    /**
     * Finds the touched child and checks whether it can be dismissed
     * @param motionEvent Object containing details about the event
     */
    private void handleDown(MotionEvent motionEvent) {

        Rect childRect = new Rect();

        //Touch position relative to the RecyclerView
        int childCount = recyclerView.getChildCount();
        int[] listViewCoordinates = new int[2];
        recyclerView.getLocationOnScreen(listViewCoordinates);
        // Child hit rects are in RecyclerView coordinates, so the raw screen point is shifted; a
        // list at screen x 100 touched at raw x 350 gives x 250.
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
        View child;

        //Finds the child under the touch
        for (int i = 0; i < childCount; i++) {
            child = recyclerView.getChildAt(i);
            child.getHitRect(childRect);

            if (childRect.contains(x, y)) {
                // The first child whose rect holds the point wins.
                downView = child;
                break;
            }
        }

        // Starts tracking the gesture
        if (downView != null) {
            // Raw coordinates are kept so the deltas in handleMove() and handleUp() compare raw
            // with raw.
            downX = motionEvent.getRawX();
            downY = motionEvent.getRawY();
            downPosition = recyclerView.getChildPosition(downView);
            //If can dismiss, create the velocitytracker
            //else forget the view
            if (callbacks.canDismiss(downPosition)) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(motionEvent);
            } else {
                downView = null;
            }
        }
    }

    /**
     * Returns a scroll listener that pauses swiping while the list is being dragged
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            // Any state other than dragging turns swiping back on.
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                setEnabled(state != RecyclerView.SCROLL_STATE_DRAGGING);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
    }

    // Enables or pauses swiping
    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    @SuppressLint("AndroidLintClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Read lazily because the RecyclerView may not be laid out when this listener is built;
        // the width is read again on each touch until it is at least 2.
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }

        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }

                handleDown(motionEvent);
                // Not consumed, so the RecyclerView still gets the gesture for scrolling and
                // clicks.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker != null) {
                    handleUp(motionEvent);
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    handleCancel();
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                handleMove(motionEvent);
                // Move events are consumed only once a swipe has started, so vertical scrolling
                // still reaches the RecyclerView.
                return swiping;
            }
        }
        return false;
    }
}
