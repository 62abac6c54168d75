package com.renvozo.library.account.bean

/**
 * The account server's answer: meta (code 0 is success, else the server's message) and the
 * response body.
 */
class AccountApiResult<T>(
    var meta: MetaBean = MetaBean(),
    var response: T? = null
) {
    class MetaBean(
        var code: Int = -1,
        var msg: String? = null,
        var error: String? = null,
        var sid: String? = null
    ) {
        override fun toString(): String = "MetaBean(code=$code, msg=$msg, error=$error)"
    }

    fun isSuccess(): Boolean = meta.code == 0

    fun getData(): T? = response

    override fun toString(): String = "AccountApiResult(meta=$meta, response=$response)"
}
