/*
 * When a touch ends, hides the note's save warning layout if that layout exists.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class HideOnTouchListener implements View.OnTouchListener {
	private final mynote note;
	public HideOnTouchListener(mynote note) {

		this.note = note;
	}
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(motionEvent.getAction() == MotionEvent.ACTION_UP)
			if(note.saveWarnLayout != null)
				note.saveWarnLayout.setVisibility(View.GONE);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
