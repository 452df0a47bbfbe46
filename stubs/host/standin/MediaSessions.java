/*
 * Each session is mapped to its token when constructed, and the map is cleared by the resetter. A
 * transport control posts the callback on the session's own handler. It runs only when that
 * handler's looper is idled, and is dropped without error when no session holds the controller's
 * token.
 */
package standin;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the part of the system's media session service that Robolectric lacks: transport
 * controls sent through a MediaController reach the callback of the session that its token names,
 * posted on that session's handler as the system would deliver them. Registered as shadows in
 * robolectric.properties.
 */
public class MediaSessions {

    private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession real;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            sessions.put(real.getSessionToken(), real);
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            sessions.clear();
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls real;

        private void send(Consumer<MediaSession.Callback> call) {
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            MediaSession session = sessions.get(controller.getSessionToken());
            Handler handler = session == null ? null : ReflectionHelpers.getField(session, "mCallback");
            if (handler != null) {
                MediaSession.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
                handler.post(() -> call.accept(callback));
            }
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void seekTo(long position) {
            send(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send(callback -> callback.onCustomAction(action, args));
        }
    }
}
