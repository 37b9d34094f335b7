// Stand-in for the Firebase Auth exception a failed reCAPTCHA config fetch raises (library not on the class path): only the type MultiHandler.then tests.
package firebase

class RecaptchaConfigException : Exception()
