package unnamed

/** The answer handed back to a page's JS bridge call: [code] 1 success, -1 failure; [data] the payload or the reason. */
class JsResponse(val code: Int, val data: String) {
    override fun toString(): String =
        org.json.JSONObject().put("code", code).put("data", data).toString()
}
