// A media source (shrunk name hy0); hy0.b makes one with media3's ProgressiveMediaSource.Factory.
package unnamed;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

public class hy0 {

    final MediaSource source;

    private hy0(MediaSource source) {
        this.source = source;
    }

    public static class b {
        private final ProgressiveMediaSource.Factory factory;

        public b(gp.a dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory.factory);
        }

        public hy0 b(mj0 mediaItem) {
            return new hy0(factory.createMediaSource(mediaItem.item));
        }
    }
}
