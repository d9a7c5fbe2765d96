package app.audio.channel;

import hd.c_2;
import hd.d_2;

import uf.l_2;

/**
 * Forwards events to whichever sink is currently attached; while none is attached, events are
 * dropped, not queued.
 */
public final class EventStreamForwarder implements d_2.b_2 {

    public d_2.b_2 sink;

    public EventStreamForwarder(c_2 messenger, String id) {
        l_2.e(messenger, "messenger");
        l_2.e(id, "id");

        new d_2(messenger, id).d(new d_2.d_3() {

            @Override
            public void a(Object arguments, d_2.b_2 newSink) {
                // A new listen replaces any earlier sink.
                sink = newSink;
            }

            @Override
            public void b(Object arguments) {
                sink = null;
            }
        });
    }

    @Override
    public void a() {
        // Reading the field once means a cancel that nulls it between the check and the call
        // cannot cause a null dereference.
        d_2.b_2 currentSink = sink;
        if (currentSink != null) {
            currentSink.a();
        }

    }

    @Override
    public void error(String errorCode, String errorMessage, Object details) {
        l_2.e(errorCode, "errorCode");
        l_2.e(errorMessage, "errorMessage");

        d_2.b_2 currentSink = sink;
        if (currentSink != null) {
            currentSink.error(errorCode, errorMessage, details);
        }
    }

    @Override
    public void success(Object event) {
        d_2.b_2 currentSink = sink;
        if (currentSink != null) {
            currentSink.success(event);
        }
    }
}
