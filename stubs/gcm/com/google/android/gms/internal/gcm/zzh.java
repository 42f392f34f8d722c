// Stand-in for part of the GCM client library (no registry serves it): what zzi is built from.
package com.google.android.gms.internal.gcm;

final class zzh {
}
