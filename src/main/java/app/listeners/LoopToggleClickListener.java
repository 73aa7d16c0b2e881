/*
 * On click, cycles the player's loop mode and saves it. A new thread first starts
 * PlayingListLoader2 on yet another thread when nothing is playing, or when urlQueue is empty
 * while fileNumber is positive. It then posts the mode change to the main looper. With at most one
 * queued item the mode toggles between 0 and 1; otherwise it steps 0, 1, 2, 3 and back to 0, each
 * with its own icon. The result is stored as "islooping", and the media player loops only in mode
 * 1.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class LoopToggleClickListener implements View.OnClickListener {

	private final Pages pages;
	private final ImageButton button;

	public LoopToggleClickListener(Pages pages, ImageButton button) {
		this.pages = pages;
		this.button = button;

	}

	public void onClick(View v) {
		try{
			Handler handler = new Handler(pages.getMainLooper());
			Runnable runnable = new Runnable(){
				@SuppressLint("ApplySharedPref")
				@Override
				public void run() {				
					// The loader thread is not joined; the posted step below reads urlQueue
					// whenever it runs.
					if(pages.playingPath == null || pages.playingPath.isEmpty() || (pages.urlQueue.size() == 0 && pages.fileNumber > 0)){
Pages owner = pages;
							android.os.Handler loaderHandler = new Handler( owner.getMainLooper());
							PlayingListLoader2 loaderTask;
							
							loaderTask = new PlayingListLoader2(owner, loaderHandler, false );
														
							new Thread(loaderTask).start();
						}
				handler.post(new Runnable(){
				@SuppressLint("ApplySharedPref")
				@Override
				public void run() {				
					pages.itemCount = pages.urlQueue.size();
					try {
						// Example: one item with loopMode 2 goes to the else branch and becomes 0
						// with the no-loop icon. Modes 2 and 3 are reached only with two or more
						// items.
						if (pages.itemCount <= 1) {
							if (pages.loopMode == 0) {
								pages.loopMode = 1;
								button.setImageResource(R.drawable.ic_loop);
							} else {
								pages.loopMode = 0;
									button.setImageResource(R.drawable.ic_loopnone);
							}

						} else {
							switch (pages.loopMode) {

								case 0:
									// loop mode
									pages.loopMode = 1;
									button.setImageResource(R.drawable.ic_loop);
									break;
								case 1:
									// loop multiple mode
									pages.loopMode = 2;
									button.setImageResource(R.drawable.ic_loopmultiple);
									break;
								case 2:
									pages.loopMode = 3;
										button.setImageResource(R.drawable.ic_oneway);
									break;
								case 3:
									// no loop mode
									pages.loopMode = 0;
									button.setImageResource(R.drawable.ic_loopnone);
									break;
								}

						}
					} catch (Exception ignored) {
					}
					try {
						SharedPreferences.Editor editor = pages.getSharedPreferences("UpdateLoadList", Context.MODE_PRIVATE).edit();
						editor.putInt("islooping", pages.loopMode);
						// commit() writes synchronously, so the saved mode is stored before the
						// player is updated.
						editor.commit();
						MediaPlayer player = pages.mediaPlayer;
						if (player != null) {
							// Only mode 1 maps to MediaPlayer looping; modes 0, 2 and 3 leave it
							// off.
							if (pages.loopMode == 1)
								player.setLooping(true);
							else
								player.setLooping(false);
						}
					} catch (Exception ignored) {
					}
				}
			});
				}
			};
				Thread thread = new Thread(runnable);
					thread.start();

		}catch(Exception ignored){
		}
	}

}
