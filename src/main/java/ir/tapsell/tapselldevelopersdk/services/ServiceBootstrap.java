/*
 * A static flag lets start do its work once per process. Later calls return at once, even if the
 * first call passed false for runPendingJobs.
 */
package ir.tapsell.tapselldevelopersdk.services;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.utils.paralleljobs.ParallelJobs;

/**
 * Starts the SDK's background work once per process: the report a previous run left is sent.
 */
public class ServiceBootstrap {
    private static boolean started;

    public static void start(Boolean runPendingJobs, Context context) {
        if (started)
            return;
        // The flag is set before unboxing, so a null runPendingJobs throws yet still blocks later
        // calls.
        started = true;
        if (runPendingJobs)
            ParallelJobs.runJobs(context);
    }
}
