package com.malinskiy.superrecyclerview.a;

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

public class a_2 implements View.OnTouchListener {
    // Values cached from ViewConfiguration: touch slop, min and max fling velocity, animation time
    private int a;
    private int b;
    private int c;
    private long d;

    // Touch-down position and view width
    private float k_2;
    private float j;
    /**
     * Starts below 2 so the first onTouch reads the RecyclerView width into it; a value of 1 also
     * keeps the divisions in a() and b() from dividing by zero before that.
     */
    private int g = 1;

    // RecyclerView, callbacks and velocity tracker
    private RecyclerView e;
    private a_3 f;
    private VelocityTracker m;

    // Whether swiping is paused and whether a swipe is in progress
    private boolean p;
    private boolean l;

    // The touch slop signed by the swipe's direction, kept from its start for the later moves
    private int cancelEventAction;

    // The touched child view and its adapter position
    private View o; //View or null
    private int n; //Item position or -1

    // Views waiting for the end of their dismiss animation, and the number of running animations
    private List<b_2> h_3 = new ArrayList<>();
    private int i = 0;

    public a_2(RecyclerView recyclerView, a_3 callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        a = vc.getScaledTouchSlop();
        // Scaled by 16 so only a fast flick counts as a fling; for example a scaled minimum of 50
        // px/s becomes 800 px/s.
        b = vc.getScaledMinimumFlingVelocity() * 16;
        c = vc.getScaledMaximumFlingVelocity();
        d = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.e = recyclerView;
        this.f = callbacks;
    }

    /**
     * Stores a view and its position in the RecyclerView that
     * should be dismissed after its dismiss animation
     */
    class b_2 implements Comparable<Object> {

        public int a;
        public View b;

        public b_2(int position, View view) {
            this.a = position;
            this.b = view;
        }

        // Orders by descending position
        public int a(b_2 other) {
            // Descending: comparing 2 with 5 returns 3, so 5 sorts before 2.
            return other.a - this.a;
        }

        @Override
        public int compareTo(Object o) {
            return a((b_2)o);
        }
    }

    // Decides which positions can be dismissed and receives the dismissed positions
    public interface a_3 {
        boolean a(int position);
        void a(RecyclerView recyclerView, int[] positions);
    }

    /**
     * Handles ACTION_MOVE: starts a horizontal swipe once the touch slop is passed
     * and moves and fades the touched view
     *
     * @param motionEvent Object containing details about the event
     */
    private void a(MotionEvent motionEvent) {
        m.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - j;
        float deltaY = motionEvent.getRawY() - k_2;
        // A swipe starts only when horizontal travel passes the touch slop and vertical travel is
        // under half of it; with slop 16, deltaX 40 and deltaY 15 start one, while deltaY 25 does
        // not.
        if (Math.abs(deltaX) > a && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            l = true;
            // Holds the slop signed by direction; subtracting it below makes the view start moving
            // from 0 at the slop point instead of jumping; deltaX 40 with slop 16 gives an offset
            // of 24.
            cancelEventAction = deltaX > 0 ? a : -a;
            // Keeps parents from taking the rest of the gesture once the swipe has started.
            e.requestDisallowInterceptTouchEvent(true);

            //Sends the RecyclerView a cancel event so it stops handling the gesture
            MotionEvent motionEventCopy = MotionEvent.obtain(motionEvent);
            // The copy keeps the original time and coordinates; only its action is replaced with a
            // cancel.
            motionEventCopy.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(motionEvent) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            e.onTouchEvent(motionEventCopy);
            // The copy came from obtain(), so it is returned to the pool once the RecyclerView has
            // seen it.
            motionEventCopy.recycle();
        }

        //Moves and fades the touched view on every move once the swipe has started
        if (l) {
            ViewHelper.setTranslationX(o, deltaX - cancelEventAction);
            // Alpha is 1 - 2|deltaX|/width, clamped to [0, 1]; with width 1000, deltaX 250
            // gives 0.5, and the view is fully clear at half the width, the same distance at
            // which ACTION_UP dismisses it.
            ViewHelper.setAlpha(
                    o,
                    Math.max(0, Math.min(1, 1 - 2 * Math.abs(deltaX) / g)));
        }
    }

    /**
     * Collapses the height of the view and, when no dismiss animation is left,
     * reports all pending positions to the callbacks
     * @param finalView The View that should be removed
     * @param position  The position of the view in the RecyclerView
     */
    private void a(final View finalView, final int position) {
        final ViewGroup.LayoutParams layoutParams = finalView.getLayoutParams();
        final int finalLayoutHeight = finalView.getHeight();

        ValueAnimator anim = ValueAnimator
                .ofInt(new int[]{finalLayoutHeight, 1})
                .setDuration(d);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each swipe raises i when its slide starts; the callback fires only when the last
                // collapse ends, so several quick swipes are reported together in one call.
                a_2.this.i--;
                if (a_2.this.i == 0) {
                    // No active animations, process all pending dismisses.
                    //Sorts the dismisses
                    Collections.sort(a_2.this.h_3);

                    //Fills the dismissPositions with all dismiss-positions
                    //which completed dismiss-animation
                    int[] dismissPositions = new int[a_2.this.h_3.size()];
                    // Copies the sorted list in order, so the callback gets the highest position
                    // first, e.g. [7, 4, 2], and removing items one by one leaves the lower
                    // positions valid.
                    for (int i = a_2.this.h_3.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = a_2.this.h_3.get(i).a;
                    }
                    //Calls the specified callback function to handle the item deletion
                    a_2.this.f.a(a_2.this.e, dismissPositions);

                    //Resets the touched position
                    a_2.this.n = -1;

                    //Restores alpha, translation and height of the dismissed views
                    for (b_2 pendingDismiss : a_2.this.h_3) {
                        ViewHelper.setAlpha(pendingDismiss.b, 1);
                        ViewHelper.setTranslationX(pendingDismiss.b, 0);
                        ViewGroup.LayoutParams lp = pendingDismiss.b.getLayoutParams();
                        lp.height = finalLayoutHeight;
                        pendingDismiss.b.setLayoutParams(lp);
                    }

                    // Send a cancel event
                    long time = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    a_2.this.e.dispatchTouchEvent(cancelEvent);

                    // Cleared only after the callback and the view restore, which both iterate
                    // this list.
                    a_2.this.h_3.clear();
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
        h_3.add(new b_2(position, finalView));
        anim.start();
    }

    /**
     * Resets the swipe state after a cancelled gesture
     */
    private void b() {
        //Moves the view back if it was being swiped
        if (o != null && l)
            ViewPropertyAnimator.animate(o)
                    .translationX(0.0F)
                    .alpha(1.0F)
                    .setDuration(d)
                    .setListener((Animator.AnimatorListener) null);

        //Resets all variables to their default values
        m.recycle();
        // With m null, onTouch ignores UP, CANCEL and MOVE until the next ACTION_DOWN picks a
        // dismissable child.
        m = null;
        j = 0;
        k_2 = 0;
        o = null;
        n = -1;
        l = false;
    }

    /**
     * Handles what should happen when the ACTION_UP event is called
     * @param motionEvent Object containing details about the event
     */
    private void b(MotionEvent motionEvent) {
        //Horizontal distance since touch-down
        float deltaX = motionEvent.getRawX() - j;
        m.addMovement(motionEvent);
        //Sets the unit for measuring velocity
        m.computeCurrentVelocity(1000 /* 1 sec */);
        float velocityX = m.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(m.getYVelocity());
        boolean swipe = false;
        boolean swipeRight = false;


        // Dragging more than half the width dismisses at any speed; with width 1000 that needs
        // more than 500 px. g / 2 is integer division.
        if (Math.abs(deltaX) > g / 2 && l) {
            //Slide to the left or right
            swipe = true;
            swipeRight = deltaX > 0;
        } else if (b <= absVelocityX && absVelocityX <= c
                && absVelocityY < absVelocityX
                && l) {
            //Fling
            // Checks if the fling is in the correct direction
            swipe = (velocityX < 0) == (deltaX < 0);
            // A fling whose velocity points against the drag leaves swipe false, so the view goes
            // back; the direction comes from the velocity.
            swipeRight = m.getXVelocity() > 0;
        }
        if (swipe && n != -1) {
            // Swipes the item out, then dismisses it
            final View savedDownView = o;
            // Copied because the fields are reset below, long before the slide animation ends.
            final int savedDownPosition = n ;

            // Counted at slide start, not at collapse start, so a collapse that ends while another
            // item is still sliding does not fire the callback early.
            i++;
            ViewPropertyAnimator.animate(o)
                    .translationX(swipeRight ? (float) g : -g)
                    .alpha(0.0F)
                    .setDuration(d)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            a_2.this.a(savedDownView, savedDownPosition);
                        }
                    });
        } else {
            // Moves the view back to its origin
            ViewPropertyAnimator.animate(o)
                    .translationX(0.0F)
                    .alpha(1.0F)
                    .setDuration(d)
                    .setListener((Animator.AnimatorListener) null);
        }

        //Resets all variables to their default values
        m.recycle();
        m = null;
        j = 0;
        k_2 = 0;
        o = null;
        n = -1;
        l = false;

    }

    /**
     * Finds the touched child and checks whether it can be dismissed
     * @param motionEvent Object containing details about the event
     */
    private void c(MotionEvent motionEvent) {

        Rect childRect = new Rect();

        //Touch position relative to the RecyclerView
        int childCount = e.getChildCount();
        int[] listViewCoordinates = new int[2];
        e.getLocationOnScreen(listViewCoordinates);
        // Child hit rects are in RecyclerView coordinates, so the raw screen point is shifted; a
        // list at screen x 100 touched at raw x 350 gives x 250.
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
        View child;

        //Finds the child under the touch
        for (int i = 0; i < childCount; i++) {
            child = e.getChildAt(i);
            child.getHitRect(childRect);

            if (childRect.contains(x, y)) {
                // The first child whose rect holds the point wins.
                o = child;
                break;
            }
        }

        // Starts tracking the gesture
        if (o != null) {
            // Raw coordinates are kept so the deltas in a() and b() compare raw with raw.
            j = motionEvent.getRawX();
            k_2 = motionEvent.getRawY();
            n = e.getChildPosition(o);
            //If can dismiss, create the velocitytracker
            //else forget the view
            if (f.a(n)) {
                m = VelocityTracker.obtain();
                m.addMovement(motionEvent);
            } else {
                o = null;
            }
        }
    }

    /**
     * Returns a scroll listener that pauses swiping while the list is being dragged
     */
    public RecyclerView.OnScrollListener a() {
        return new RecyclerView.OnScrollListener() {
            // Any state other than 1 turns swiping back on.
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // State 1: dragging
                a_2.this.a(state != 1);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
    }

    // Enables or pauses swiping
    public void a(boolean enabled) {
        p = !enabled;
    }

    @SuppressLint("AndroidLintClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Read lazily because the RecyclerView may not be laid out when this listener is built;
        // the width is read again on each touch until it is at least 2.
        if (g < 2) {
            g = e.getWidth();
        }

        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                if (p) {
                    return false;
                }

                c(motionEvent);
                // Not consumed, so the RecyclerView still gets the gesture for scrolling and
                // clicks.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (m != null) {
                    b(motionEvent);
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (m != null) {
                    b();
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (m == null || p) {
                    break;
                }
                a(motionEvent);
                // Move events are consumed only once a swipe has started, so vertical scrolling
                // still reaches the RecyclerView.
                return l;
            }
        }
        return false;
    }
}
