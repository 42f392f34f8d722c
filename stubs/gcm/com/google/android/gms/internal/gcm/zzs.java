// Stand-in for part of the GCM client library (no registry serves it): keeps each exception's list
// of suppressed ones.
package com.google.android.gms.internal.gcm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class zzs {
    private final Map<Throwable, List<Throwable>> suppressed = new WeakHashMap<>();

    synchronized List<Throwable> zzd(Throwable exception) {
        return suppressed.computeIfAbsent(exception, e -> new ArrayList<>());
    }
}
