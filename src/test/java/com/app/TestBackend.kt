package com.app

import backend.BackendServer

/** The backend stand-in, started once per test JVM on 127.0.0.1 and a free port; the app is pointed at it. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start("127.0.0.1", 0).also { System.setProperty("backend.url", it.url()) }
    }
}
