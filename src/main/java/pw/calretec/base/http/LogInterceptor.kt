/*
 * Logs each request's method and URL under the HTTP tag, then passes the request unchanged down
 * the chain.
 */
package pw.calretec.base.http

import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.connect.Interceptor
import com.yanzhenjie.kalle.connect.http.Chain

import pw.calretec.base.utils.L

class LogInterceptor : Interceptor {
    override fun intercept(chain: Chain?): Response {
        val request = chain!!.request()
        L.log("请求${request.method().name}：${request.url()}", "HTTP")
        return chain.proceed(request)
    }
}
