// Stand-in for the AppsFlyer purchase connector's store names.
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
