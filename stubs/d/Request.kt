// Stand-ins for the unidentified library request, headers and result that TaskRunner kind 10 passes along; no behaviour.
package d

class u_2

class l_2 {
    lateinit var a: Callback

    interface Callback {
        fun a(result: f_2)
    }
}

class f_2(headers: u_2, request: l_2)
