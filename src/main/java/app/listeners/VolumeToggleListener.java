/*
 * Toggles muting of the music stream from a button. Muting saves the current volume on the
 * activity and sets the stream to 0, and unmuting restores the saved volume. The icon changes to
 * match, and the activity's isMuted flag holds the state between clicks.
 */
package app.listeners;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class VolumeToggleListener implements View.OnClickListener
{
    public final MainActivity activity;
    public final ImageButton toggleButton;

    public VolumeToggleListener(MainActivity activity, ImageButton toggleButton)
    {
        this.activity = activity;
        this.toggleButton = toggleButton;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Stream 3 is STREAM_MUSIC, the same stream that is set below.
            int currentVolume = audioManager.getStreamVolume(3);
            if (!activity.isMuted)
            {
                activity.isMuted = true;
                activity.savedVolume = currentVolume;
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                toggleButton.setImageResource(R.drawable.ic_voloff);
            }
            else
            {
                activity.isMuted = false;
                // Restoring 0 would leave the stream silent, so a saved 0 becomes 1; for example,
                // muting at volume 0 and then unmuting gives volume 1.
                if (activity.savedVolume == 0)
                {
                    activity.savedVolume = 1;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.savedVolume, 0);
                toggleButton.setImageResource(R.drawable.ic_volume);
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
