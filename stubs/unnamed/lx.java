// The player (shrunk name lx): hands each call on to media3's ExoPlayer.
package unnamed;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

public class lx {

    private final ExoPlayer player;

    private lx(ExoPlayer player) {
        this.player = player;
    }

    public static class b {
        private final ExoPlayer.Builder builder;

        public b(Context context) {
            builder = new ExoPlayer.Builder(context);
        }

        public lx e() {
            return new lx(builder.build());
        }
    }

    public void n(bw0.d listener) {
        player.addListener(listener);
    }

    public boolean I() {
        return player.isPlaying();
    }

    public void g() {
        player.play();
    }

    public void f() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void a() {
        player.release();
    }

    public void G(hy0 mediaSource) {
        player.setMediaSource(mediaSource.source);
    }

    public void b() {
        player.prepare();
    }

    public void A(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }
}
