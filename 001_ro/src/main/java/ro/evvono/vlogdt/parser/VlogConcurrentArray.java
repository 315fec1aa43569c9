/*
 * Bounded ring buffer that hands objects such as tokens from a producer calling put to a consumer
 * calling take. A shared atomic count tracks how full it is. Producers wait on one monitor while
 * it is full and consumers poll on another while it is empty. Each side wakes the other when the
 * count reaches half capacity.
 */
package ro.evvono.vlogdt.parser;

import antlr.Token;

import java.util.concurrent.atomic.AtomicInteger;

public class VlogConcurrentArray {

    private final int capacity;

    private final int halfCapacity;

    private int writeIndex;

    private int readIndex;

    private AtomicInteger count = new AtomicInteger ();

    private volatile Object[] buffer;

    private final Object notFullLock = new Object ();

    private final Object notEmptyLock = new Object ();


    /**
     * Capacity is a power of two: for power 4 it is 16, and the half-capacity wake-up threshold is
     * 8.
     */
    public VlogConcurrentArray (int power) {
        this.capacity = 1 << power;
        this.halfCapacity = this.capacity / 2;
        this.buffer = new Object[this.capacity];
    }


    public final void put (Object value) throws InterruptedException {
        if (this.count.intValue () == this.capacity) {
            synchronized (this.notFullLock) {
                while (this.count.intValue () == this.capacity) {
                    this.notFullLock.wait ();
                }
            }
        }
        // token type 1 is the end-of-file token
        if (this.count.intValue () == this.halfCapacity
                || (value instanceof Token && ((Token) value).getType () == 1)) {
            // Wake up the threads that are sleeping because the queue was empty
            synchronized (this.notEmptyLock) {
                this.notEmptyLock.notifyAll ();
            }
        }

        this.buffer[this.writeIndex] = value;
        // Advances with wrap-around: with capacity 16, index 15 moves to 0.
        this.writeIndex = (this.writeIndex + 1) % this.capacity;

        // The count rises only after the slot is written, so a consumer checking the count does
        // not read the slot before it is filled.
        this.count.incrementAndGet ();
    }


    public final Object take () throws InterruptedException {
        while (this.count.intValue () == 0) {
            synchronized (this.notEmptyLock) {
                // The timed 50 ms wait makes the consumer recheck the count even if no notify
                // arrives, since put signals only at half capacity or at end of file.
                this.notEmptyLock.wait (50);
            }
        }

        return dequeue ();
    }


    public final boolean isEmpty () {
        if (this.count.intValue () == 0) {
            return true;
        }
        return false;
    }


    /**
     * Does not check for emptiness, so callers must first see a nonzero count, as take and isEmpty
     * allow.
     */
    public final Object dequeue () throws InterruptedException {

        // Wake up the threads that are sleeping because the queue was full
        if (this.count.intValue () == this.halfCapacity) {
            synchronized (this.notFullLock) {
                this.notFullLock.notifyAll ();
            }
        }

        Object value = this.buffer[this.readIndex];
        this.readIndex = (this.readIndex + 1) % this.capacity;

        this.count.decrementAndGet ();

        return value;
    }

}
