// Stand-in for the ads library's ad listener (AdListener): every callback does nothing unless
// overridden. a() closed, a(int) failed to load, c() opened, d() loaded, e() left the application.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
