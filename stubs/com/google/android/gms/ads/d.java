// Stand-in for the ads library's ad request (AdRequest) and its builder: an empty request.
package com.google.android.gms.ads;

public class d {
    private d() {
    }

    public static class a_2 {
        /** Builds the request. */
        public d a() {
            return new d();
        }
    }
}
