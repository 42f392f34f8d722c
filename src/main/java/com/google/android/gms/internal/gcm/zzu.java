/*
 * Attaches a suppressed exception to a primary one, rejecting self-suppression and null before
 * appending it to what the zzs field returns for that primary.
 */
package com.google.android.gms.internal.gcm;

final class zzu extends zzr {
    private final zzs zzd = new zzs();

    zzu() {
    }

    public final void zzd(Throwable exception, Throwable suppressed) {
        if (suppressed == exception) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        } else if (suppressed == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        } else {
            this.zzd.zzd(exception).add(suppressed);
        }
    }
}
