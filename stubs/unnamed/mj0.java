// A media item (shrunk name mj0): holds media3's MediaItem.
package unnamed;

import androidx.media3.common.MediaItem;

public class mj0 {

    final MediaItem item;

    private mj0(MediaItem item) {
        this.item = item;
    }

    public static mj0 c(String url) {
        return new mj0(MediaItem.fromUri(url));
    }
}
