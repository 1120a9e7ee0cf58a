/*
 * Closes resources of several unrelated types through one entry point, and shuts down executors by
 * waiting for them to terminate. Every failure leaves as an unchecked throw, including checked
 * exceptions passed on through rethrow.
 */
package allaza.ui;

import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class FlutterScreenBackport {

    /**
     * AutoCloseable is tested first, so any type that implements it takes that path. An unmatched
     * type ends in IllegalArgumentException, which the catch passes on unchanged.
     */
    public static void close(Object r) {
        try {
            if (r instanceof AutoCloseable)
                ((AutoCloseable) r).close();
            else if (r instanceof ExecutorService)
                close((ExecutorService) r);
            else if (r instanceof TypedArray)
                ((TypedArray) r).recycle();
            else if (r instanceof MediaMetadataRetriever)
                ((MediaMetadataRetriever) r).release();
            else
                rejectUnknown(r);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    public static void close(ExecutorService executor) {
        // The shared common pool is never shut down here.
        if (executor == ForkJoinPool.commonPool())
            return;
        boolean terminated = executor.isTerminated();
        if (terminated)
            return;
        executor.shutdown();
        boolean interrupted = false;
        // Waits in one-day slices until terminated. The first interrupt escalates to shutdownNow
        // and later ones are ignored; the thread's interrupt flag is restored before returning.
        while (!terminated) {
            try {
                terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                if (!interrupted) {
                    executor.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    public static void rejectUnknown(Object r) {
        throw new IllegalArgumentException();
    }

    // rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so the original throwable is thrown as it
        // is. The RuntimeException return type lets callers write throw rethrow(x), so flow
        // analysis sees the statement end in a throw.
        throw (T) thrown;
    }

}
