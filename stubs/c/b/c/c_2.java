// Stand-in for Firebase's app (FirebaseApp): the one default app, with data collection on by default.
package c.b.c;

public class c_2 {
    /** Whether data collection is on by default. */
    public boolean e() {
        return true;
    }

    /** Whether this is the default app. */
    public boolean f() {
        return true;
    }
}
