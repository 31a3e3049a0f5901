// The playback error (shrunk name uv0): holds media3's PlaybackException.
package unnamed;

import androidx.media3.common.PlaybackException;

public class uv0 {

    public final PlaybackException error;

    public uv0(PlaybackException error) {
        this.error = error;
    }
}
