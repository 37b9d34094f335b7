// Stand-in for ExoPlayer's Loader.LoadErrorAction, returned by talralin CallbackAdapter.onLoadError; no behaviour.
package retry

class RetryDecision
