package com.telrilio.parent

import org.junit.rules.ExternalResource
import standin.StandInServer

/**
 * Starts the stand-in server (stubs/server) before the app is created and points the JVM's HTTP
 * proxy at it, as the app's debug proxy setting does; stops it afterwards.
 */
class StandInServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start(0).installAsProxy()
    }

    override fun after() {
        server.stop()
    }
}
