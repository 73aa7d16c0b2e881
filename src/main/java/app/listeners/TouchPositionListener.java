/*
 * Stores touch coordinates on the activity for later use by popups, without consuming the event.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class TouchPositionListener implements View.OnTouchListener {
	private final MainActivity activity;
	public TouchPositionListener(MainActivity activity) {
		this.activity = activity;
	}
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(motionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				try{
					activity.touchDownY = motionEvent.getY();
				}catch(Exception ignored){
				}
			// ACTION_DOWN has no break and falls through, so a down event sets touchDownY and also
			// the popup offsets; an up event sets only the offsets.
			case MotionEvent.ACTION_UP:
				try{
                    activity.popupXOffset = (int) motionEvent.getX();
                    activity.popupYOffset = (int) motionEvent.getY();
				}catch(Exception ignored){
				}
		}
		return false;
	}
}
