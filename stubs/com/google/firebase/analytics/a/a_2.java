// Stand-in for Firebase's analytics connector interface (AnalyticsConnector), which the project's
// b_2 implements; the project calls none of its members.
package com.google.firebase.analytics.a;

public interface a_2 {
}
