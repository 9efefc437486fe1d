package app.pointo.callbacks;

/**
 * Posted to the main looper: hands done/total to the listener as a percentage (0..100).
 * A null listener or an unknown total (<= 0) is skipped.
 */
public class ProgressUpdate implements Runnable {
    private final IndexListener listener;
    private final long done;
    private final long total;

    public ProgressUpdate(IndexListener listener, long done, long total) {
        this.listener = listener;
        this.done = done;
        this.total = total;
    }

    @Override
    public void run() {
        if (listener == null || total <= 0) return;
        listener.onIndexChanged((int) (done * 100 / total));
    }
}
