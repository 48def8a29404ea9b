/*
 * Works out the displacement between the first and last events of a fling once, in the
 * constructor; each query method then compares it, together with the fling's velocity, against
 * fixed thresholds. A caller builds one per onFling and asks about the direction it cares about.
 */
package hk.solrara.doctorfinder.util;

import android.view.MotionEvent;

/**
 * Classifies a fling from GestureDetector.onFling: a swipe covers at least SWIPE_MIN_DISTANCE
 * pixels in its direction at a speed of at least SWIPE_MIN_VELOCITY pixels per second.
 */
public class SwipeDetector {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MIN_VELOCITY = 200;

	private final float mDeltaX;
	private final float mDeltaY;
	private final float mVelocityX;
	private final float mVelocityY;

	public SwipeDetector(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		mDeltaX = e2.getX() - e1.getX();
		mDeltaY = e2.getY() - e1.getY();
		mVelocityX = velocityX;
		mVelocityY = velocityY;
	}

	public boolean isLeftSwipe() {
		// Left means a negative x displacement: moving from x=300 to x=150 gives -mDeltaX = 150 >
		// 120, and with velocityX -400, |velocityX| = 400 > 200, so it counts. Both comparisons
		// are strict.
		return -mDeltaX > SWIPE_MIN_DISTANCE && Math.abs(mVelocityX) > SWIPE_MIN_VELOCITY;
	}

	public boolean isRightSwipe() {
		return mDeltaX > SWIPE_MIN_DISTANCE && Math.abs(mVelocityX) > SWIPE_MIN_VELOCITY;
	}

	public boolean isDownSwipe() {
		// Screen y grows downward, so a positive mDeltaY is a downward swipe.
		return mDeltaY > SWIPE_MIN_DISTANCE && Math.abs(mVelocityY) > SWIPE_MIN_VELOCITY;
	}
}
