package allaza.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlutterScreenBackportTest {

    @Test
    public void closesWhatItKnowsAndRejectsTheRest() {
        AtomicBoolean closed = new AtomicBoolean();
        FlutterScreenBackport.close((AutoCloseable) () -> closed.set(true));
        assertTrue(closed.get());

        AtomicBoolean ran = new AtomicBoolean();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            sleep();
            ran.set(true);
        });
        FlutterScreenBackport.close(executor);
        assertTrue(executor.isTerminated());
        assertTrue(ran.get());

        FlutterScreenBackport.close(ForkJoinPool.commonPool());
        assertFalse(ForkJoinPool.commonPool().isShutdown());

        assertThrows(IllegalArgumentException.class, () -> FlutterScreenBackport.close("not a resource"));
    }

    private static void sleep() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
