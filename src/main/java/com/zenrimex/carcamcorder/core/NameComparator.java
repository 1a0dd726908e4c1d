/*
 * Orders strings by String.compareTo; RecordingSession.reload sorts clip base names with the
 * shared instance.
 */
package com.zenrimex.carcamcorder.core;

import java.util.Comparator;

final class NameComparator
implements Comparator<String> {
    public static final NameComparator instance;
    static {
        instance = new NameComparator();
    }

    @Override
    public final int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
