// Stand-in for part of the GCM client library (no registry serves it): the executor factory that zzi implements.
package com.google.android.gms.internal.gcm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

interface zzf {
    ExecutorService zzd(int poolSize, ThreadFactory threadFactory, int priority);
}
