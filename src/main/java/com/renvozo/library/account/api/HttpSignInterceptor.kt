/*
 * For each request, intercept either strips a Skip_Sig marker and sends the request as is, or, for
 * a FormBody without a sig field, rebuilds the body with every original field followed by sig,
 * sigVersion and sigTime, which generateSig builds from the URL path, the field values, the client
 * secret and the current time.
 */
package com.renvozo.library.account.api

import com.renvozo.library.account.open.MTAccount
import com.renvozo.secret.SigEntity
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Signs form requests that are not signed yet (no sig field) and not marked Skip_Sig.
 */
class HttpSignInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The marker is removed before sending, so it never reaches the server and the request
        // goes unsigned.
        if (request.header("Skip_Sig") != null) {
            request = request.newBuilder().removeHeader("Skip_Sig").build()
            return chain.proceed(request)
        }
        val body = request.body()
        if (body is FormBody && (0 until body.size()).none { body.name(it) == "sig" }) {
            // Only values are signed, ordered by field name: fields b=2 and a=1 give [1, 2]. If
            // generateSig returns null, the request goes out unchanged.
            val values = (0 until body.size()).sortedBy { body.name(it) }.map { body.value(it) }
            val entity = generateSig(request, values.toTypedArray())
            if (entity != null) {
                val builder = FormBody.Builder()
                for (i in 0 until body.size()) {
                    builder.add(body.name(i), body.value(i))
                }
                builder.add("sig", entity.sig)
                builder.add("sigVersion", entity.sigVersion)
                builder.add("sigTime", entity.sigTime)
                request = request.newBuilder().post(builder.build()).build()
            }
        }
        return chain.proceed(request)
    }

    companion object {
        /** The signature of the request's path and the values; null when it can't be made. */
        @JvmStatic
        fun generateSig(request: Request, values: Array<String>): SigEntity? {
            return SigEntity.generatorSig(
                request.url().encodedPath(), values, MTAccount.getClientSecret(),
                System.currentTimeMillis()
            )
        }
    }
}
