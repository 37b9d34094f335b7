// Stand-in for androidx.window's layout-callback wrapper run by TaskRunner kind 7: only its consumer; no behaviour.
package a1

import androidx.core.util.Consumer

class m_2 {
    lateinit var c: Consumer<X0.k_2>
}
