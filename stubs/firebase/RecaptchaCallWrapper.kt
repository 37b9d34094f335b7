// Stand-in for firebase-auth's reCAPTCHA call wrapper that DelegateDispatcher.then calls with the token; no behaviour.
package firebase

class RecaptchaCallWrapper {
    fun callWithToken(token: String?): Any? = null
}
