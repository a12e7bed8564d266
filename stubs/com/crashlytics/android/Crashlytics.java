// Stand-in for Crashlytics, which no registry here serves: a kit that Fabric.with takes.
package com.crashlytics.android;

public class Crashlytics {
}
