// Stand-in for the ads library's InitializationStatus: the project reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
