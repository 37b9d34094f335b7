// Stand-in for firebase-auth's reCAPTCHA call wrapper that DelegateDispatcher.then calls with the token; no behaviour.
package N3

class a_2 {
    fun c0(token: String?): Any? = null
}
