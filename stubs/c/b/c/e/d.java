// Stand-in for Firebase's event subscriber (Subscriber). Nothing publishes events here, so a
// subscription is never called and is not kept.
package c.b.c.e;

import java.util.concurrent.Executor;

public class d {
    /** Subscribes handler to events of type, run on executor. */
    public <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    }
}
