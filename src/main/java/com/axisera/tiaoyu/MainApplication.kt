package com.axisera.tiaoyu

import android.app.Application
import android.content.Context
import app.crash.CrashHandler

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
        // Uncaught exceptions are written to files/exception.txt from here on.
        CrashHandler.instance = CrashHandler()
    }

    companion object {
        lateinit var appContext: Context
    }
}
