package com.parse

/** Parse keeps static state (initialised flag, current user) while Robolectric gives each test a new Application. */
object ParseReset {
    fun reset() {
        if (Parse.isInitialized()) Parse.destroy()
    }
}
