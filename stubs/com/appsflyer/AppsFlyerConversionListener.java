// Stand-in for the AppsFlyer SDK's conversion listener type.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
