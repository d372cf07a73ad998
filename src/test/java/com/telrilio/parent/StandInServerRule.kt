package com.telrilio.parent

import org.junit.rules.ExternalResource
import standin.StandInServer

/**
 * Starts the stand-in server (stubs/server) once for the test run and points the JVM's HTTP proxy
 * at it, as the app's debug proxy setting does. One server serves every test class: the app's
 * HTTP client is built once and keeps the proxy that it was given. A test in a Robolectric sandbox
 * of its own (another graphics mode) starts another server there; each class points the proxy back
 * at its own sandbox's server before it runs.
 */
class StandInServerRule : ExternalResource() {
    val server: StandInServer get() = shared!!

    override fun before() {
        if (shared == null) shared = StandInServer.start(0)
        shared!!.installAsProxy()
    }

    companion object {
        private var shared: StandInServer? = null
    }
}
