package com.talralin.flutterlocalnotifications

import io.flutter.plugin.common.MethodChannel

/** The spectrum recording's listener: the result of the call that started it, answered when it is finished. */
class SpectrumRecordListener(@JvmField val result: MethodChannel.Result)
