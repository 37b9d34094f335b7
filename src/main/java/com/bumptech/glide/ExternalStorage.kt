package com.bumptech.glide

import android.os.Environment

/** Whether the device's storage can be written now, which uploads and the crash log need. */
object ExternalStorage {
    fun isMounted(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}
