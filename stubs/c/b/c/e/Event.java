// Stand-in for Firebase's published event; a() is its payload.
package c.b.c.e;

public interface Event<T> {
    T a();
}
