// Stand-in for FML's FMLClientSetupEvent (client setup, posted on each mod's bus after construction).
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

/**
 * Posted once on each mod bus during client setup. Work handed to {@link #enqueueWork} runs after
 * the event, in order, when the host calls {@link #runEnqueuedWork()}.
 */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> queue = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public FMLClientSetupEvent() {
    }

    /**
     * Queues work to run after the event.
     *
     * @return a future completed when the work has run
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        synchronized (queue) {
            queue.add(work);
            futures.add(future);
        }
        return future;
    }

    /**
     * Host: runs the queued work in order and completes each future. Every task runs even when an
     * earlier one fails; the first failure is rethrown afterwards.
     */
    public void runEnqueuedWork() {
        List<Runnable> work;
        List<CompletableFuture<Void>> done;
        synchronized (queue) {
            work = new ArrayList<>(queue);
            done = new ArrayList<>(futures);
            queue.clear();
            futures.clear();
        }
        RuntimeException failure = null;
        for (int i = 0; i < work.size(); i++) {
            try {
                work.get(i).run();
                done.get(i).complete(null);
            } catch (Throwable t) {
                done.get(i).completeExceptionally(t);
                if (failure == null) {
                    failure = new RuntimeException("Enqueued client setup work failed", t);
                } else {
                    failure.addSuppressed(t);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
