// Stand-in for Firebase Auth's token refresher that talralin CallbackAdapter kind 12 holds; no behaviour.
package tracking

import app.AppInstance

class LifecycleTracker(app: AppInstance)
