// Stand-in for the Firebase exception type that makes CallbackAdapter's failure listener schedule a token refresh; no behaviour.
package firebase

class ServiceException : Exception()
