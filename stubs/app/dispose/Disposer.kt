// Stand-in for the merged interface of TaggedDispatcher.matches (Flutter ViewUtils' view visitor); which interface really declared it is unknown.
package app.dispose

import android.view.View

interface Disposer {
    fun matches(view: View?): Boolean
}
