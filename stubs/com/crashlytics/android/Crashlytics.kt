// Stand-in for Fabric Crashlytics (com.crashlytics.android): the crash-report kit; reports nothing.
package com.crashlytics.android

class Crashlytics
