// Stand-in for androidx.core's private HandlerExecutor (an Executor posting to a Handler): only the constructor MultiHandler's kind 11 constructor calls; no behaviour.
package androidxcore

import android.os.Handler

class HandlerExecutor(handler: Handler)
