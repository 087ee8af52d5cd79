// Stand-in for Firebase's event handler, taken by the subscriber d.
package c.b.c.e;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
