// Stand-in for part of the GCM client library (no registry serves it): zzu's base, which records
// an exception suppressed by another.
package com.google.android.gms.internal.gcm;

abstract class zzr {
    public abstract void zzd(Throwable exception, Throwable suppressed);
}
