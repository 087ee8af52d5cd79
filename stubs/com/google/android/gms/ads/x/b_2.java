// Stand-in for the ads library's initialization status (InitializationStatus): the project reads
// nothing from it.
package com.google.android.gms.ads.x;

public interface b_2 {
}
