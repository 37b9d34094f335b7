// Stand-in for appcompat's window-callback holder that MultiHandler's menu item callback reaches through a DelegateDispatcher: only the callback it reads.
package appcompat

import android.view.Window

class WindowCallbackHolder(val windowCallback: Window.Callback)
