package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import com.renlano.client.android.app.BaseApplication;

import java.util.ArrayList;

public final class SoundUtils {

    public static final ArrayList<MediaPlayer> players = new ArrayList<>();

    private SoundUtils() {
    }

    /**
     * A player for the sound registered under "snd"/key, looping at volume 0.33 and already
     * playing; null when no sound is registered or no player can be made for it.
     */
    public static MediaPlayer createPlayer(Context context, String key) {
        ResourceRegistry registry = ((BaseApplication) context.getApplicationContext()).getResourceRegistry();
        int id = registry == null ? 0 : registry.getResourceId("snd", key);
        if (id == 0) {
            return null;
        }
        MediaPlayer player = MediaPlayer.create(context, id);
        if (player == null) {
            return null;
        }
        player.setVolume(0.33f, 0.33f);
        play(player, true, false);
        players.add(player);
        return player;
    }

    public static void play(MediaPlayer player, boolean looping, boolean fromStart) {
        player.setLooping(looping);
        if (fromStart) {
            player.seekTo(0);
        }
        player.start();
    }
}
