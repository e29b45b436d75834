/*
 * Wraps a media Player for one sound resource. The constructor creates it from a resource stream
 * with a MIME type chosen by format (0 MIDI, 1 WAV), realizes and prefetches it, sets the loop
 * count and full volume. play, stop and close pass through to the player, and failures are printed
 * rather than thrown.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

    private Player player;
    private int volume;

    public SoundPlayer(String path, int format, int loopCount)
    {
        player = null;
        volume = 100;
        String mimeTypes[] = {
            "audio/midi", "audio/x-wav"
        };
        try
        {
            // Any format other than 0 or 1 throws inside the try and is only printed, leaving
            // player null.
            player = Manager.createPlayer(getClass().getResourceAsStream(path), mimeTypes[format]);
            // Realizing and prefetching here acquire the media resources up front, so start has
            // less to do when play is called.
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            setVolume(volume);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void play()
    {
        try
        {
            player.start();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    public final void stop()
    {
        try
        {
            player.stop();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    public final void close()
    {
        player.close();
    }

    private void setVolume(int level)
    {
        try
        {
            // VolumeControl levels run 0..100; the constructor passes 100.
            VolumeControl volumecontrol = (VolumeControl)player.getControl("VolumeControl");
            volumecontrol.setLevel(level);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
