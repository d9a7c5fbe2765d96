package app.audio.channel;

import android.os.BaseBundle;

import o1.a0_2;

import uf.l_2;

public abstract class EmbedCodes {

    public static final String getEmbedCode(a0_2 mediaItem) {
        l_2.e(mediaItem, "<this>");

        String it;

        // When the item has no extras bundle, the embed code is taken as null.
        BaseBundle extras = mediaItem.e.I;

        if (extras != null) {
            it = extras.getString("embedCode");
        } else {
            it = null;
        }

        l_2.b(it);

        return it;
    }
}
