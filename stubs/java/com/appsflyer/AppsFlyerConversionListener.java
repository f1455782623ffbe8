// Stand-in for the AppsFlyer SDK, for the example and tests; not the real SDK.
// The conversion listener type of AppsFlyerLib.init; the project passes none, so it has no members here.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
