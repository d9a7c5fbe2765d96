/*
 * Bridges native code to a Flutter event channel: the constructor registers a stream handler on
 * the channel named by id, which stores the listener's sink while the Dart side listens and clears
 * it on cancel. Each EventSink call is passed on to that stored sink, or dropped silently when
 * nobody is listening.
 */
package app.audio.channel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

public final class EventStreamForwarder implements EventChannel.EventSink {

    public EventChannel.EventSink sink;

    public EventStreamForwarder(BinaryMessenger messenger, String id) {
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        Intrinsics.checkNotNullParameter(id, "id");

        new EventChannel(messenger, id).setStreamHandler(new EventChannel.StreamHandler() {

            @Override
            public void onListen(Object arguments, EventChannel.EventSink newSink) {
                sink = newSink;
            }

            @Override
            public void onCancel(Object arguments) {
                sink = null;
            }
        });
    }

    @Override
    public void endOfStream() {
        // Reading the field once into a local keeps the null check and the call on the same sink
        // even if onCancel clears the field in between.
        EventChannel.EventSink currentSink = sink;
        if (currentSink != null) {
            currentSink.endOfStream();
        }

    }

    @Override
    public void error(String errorCode, String errorMessage, Object details) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");

        EventChannel.EventSink currentSink = sink;
        if (currentSink != null) {
            currentSink.error(errorCode, errorMessage, details);
        }
    }

    @Override
    public void success(Object event) {
        EventChannel.EventSink currentSink = sink;
        if (currentSink != null) {
            currentSink.success(event);
        }
    }
}
