// Stand-in for Firebase's event that the data collection default changed; a is the new value.
package c.b.c;

public class a_2 {
    public final boolean a;

    public a_2(boolean a) {
        this.a = a;
    }
}
