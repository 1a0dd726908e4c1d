package com.google.firebase.components;

import java.util.Map;

/** A {@link Runnable} that passes a map entry and a {@link b.a.c.e.a_2} on to {@link r}. */
final class q implements Runnable {
    private final Map.Entry entry;
    private final b.a.c.e.a_2 callback;

    private q(Map.Entry entry, b.a.c.e.a_2 callback) {
        this.entry = entry;
        this.callback = callback;
    }

    /**
     * The entry and callback are stored as given and used only when run() is called.
     */
    public static Runnable a(Map.Entry entry, b.a.c.e.a_2 callback) {
        return new q(entry, callback);
    }

    @Override
    public void run() {
        r.access$400(entry, callback);
    }
}
