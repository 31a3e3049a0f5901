// The player's listener (shrunk name bw0.d), a media3 Player.Listener: a playback state change
// calls z0, a player error calls B0. Both do nothing unless overridden.
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public interface bw0 {

    abstract class d implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            z0(playbackState);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            B0(new uv0(error));
        }

        public void z0(int playbackState) {}

        public void B0(uv0 error) {}
    }
}
