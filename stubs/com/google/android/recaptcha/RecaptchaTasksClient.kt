// Stand-ins for the reCAPTCHA SDK client and action (library not on the class path): only the call MultiHandler.then makes; no behaviour.
package com.google.android.recaptcha

import com.google.android.gms.tasks.Task

interface RecaptchaTasksClient {
    fun executeTask(action: RecaptchaAction): Task<String>
}

class RecaptchaAction
