// Stand-in for the merged interface of TaggedDispatcher.matches (Flutter ViewUtils' view visitor); which interface really declared it is unknown.
package flutter

import android.view.View

interface ViewVisitor {
    fun matches(view: View?): Boolean
}
