package com.android.tlkj.longquan;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Handler;
import standin.StandIn;

/**
 * Keeps the stand-in's replies to one path back, as a slow server would, until the test lets them
 * go. While they are held the stand-in answers nothing else, so the test leaves its state alone.
 */
public final class HeldReplies {
    private final StandIn standIn;
    private final String path;
    private final Handler handler;
    private final CountDownLatch asked = new CountDownLatch(1);
    private final CountDownLatch go = new CountDownLatch(1);
    private final AtomicInteger answered = new AtomicInteger();

    public HeldReplies(StandIn standIn, String path) {
        this.standIn = standIn;
        this.path = path;
        handler = standIn.handler(path);
        standIn.route(path, r -> {
            asked.countDown();
            go.await(30, TimeUnit.SECONDS);
            try {
                return handler.handle(r);
            } finally {
                answered.incrementAndGet();
            }
        });
    }

    /** Runs the main looper until the app's first request has come. */
    public void awaitRequest() {
        AppTest.idleUntil("the request to " + path, () -> asked.getCount() == 0);
    }

    /** Lets the replies go, runs the main looper while the app takes them in, and answers at once again. */
    public void release(int replies) {
        go.countDown();
        AppTest.idleUntil("the replies to " + path, () -> answered.get() >= replies);
        int[] turns = {0};
        AppTest.idleUntil("the replies taken in", () -> ++turns[0] > 40);
        standIn.route(path, handler);
    }
}
