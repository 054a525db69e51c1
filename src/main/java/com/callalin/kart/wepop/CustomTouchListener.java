/*
 * Forwards every pointer of each touch event to an AndroidTouchQueue, which SetQueueObject creates
 * once and passes to the listener.
 */
package com.callalin.kart.wepop;

import android.view.MotionEvent;
import android.view.View;

public class CustomTouchListener implements View.OnTouchListener
{
	public class MyTouchEvent
	{
		public int pointerIndex;
		public int action;
		public int pointerId;
		public float x;
		public float y;
		public long t;
	}

	private AndroidTouchQueue mTouchQueue = null;
	public TouchListener listener = null;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		long eventBranchTime = event.getEventTime();
		final int pointerCount = event.getPointerCount();

		for(int i = 0; i < pointerCount; i++)
		{
			final int pointerOrg = event.getPointerId(i);

			// record the pointer in the touch queue
			if(mTouchQueue != null)
			{
				// All pointers share the event's raw action and time; the action is not masked, so
				// pointer-index bits stay in it.
				mTouchQueue.Enqueue(i, pointerOrg, event.getAction(), event.getX(i), event.getY(i), eventBranchTime);
			}
		}

		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	} 
	
	public void SetQueueObject()
	{
		if(listener != null && mTouchQueue == null)
		{
			mTouchQueue = new AndroidTouchQueue();
			listener.setQueueObject(mTouchQueue);
		}
	}
}
