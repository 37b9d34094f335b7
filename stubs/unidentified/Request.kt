// Stand-ins for the unidentified library request, headers and result that TaskRunner kind 10 passes along; no behaviour.
package unidentified

class RequestHeaders

class Request {
    lateinit var callback: Callback

    interface Callback {
        fun onResult(result: RequestResult)
    }
}

class RequestResult(headers: RequestHeaders, request: Request)
