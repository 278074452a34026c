/*
 * Turns a Kalle response into a SimpleResponse: a 2xx body becomes the success value, as the raw
 * string when the success type is String or as a fastjson parse into that type. Any other status,
 * or a parse failure, puts a Chinese error message in the failed slot instead.
 */
package pw.calretec.base.http

import com.alibaba.fastjson.JSON
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.simple.Converter
import com.yanzhenjie.kalle.simple.SimpleResponse

import java.lang.reflect.Type

import pw.calretec.base.utils.L

class JsonConverter : Converter {
    @Suppress("UNCHECKED_CAST")
    override fun <S, F> convert(sType: Type, fType: Type, response: Response?, netData: Boolean): SimpleResponse<S, F> {
        // A null response gives code 0, which falls to the else branch and its server error
        // message.
        val code = response?.code() ?: 0
        val headers = response?.headers()
        val body = response?.body()

        val rawData = body?.string()
        var succeed: S? = null

        val errorMessage = when {
            200 <= code && 299 >= code -> {
                try {
                    succeed = if (sType == String::class.java) {
                        rawData as S
                    } else {
                        JSON.parseObject(rawData, sType) as S
                    }

                    L.log("请求结果：$rawData", "HTTP")

                    null
                } catch (e: Exception) {
                    L.log("解析出错：$rawData", "HTTP")
                    "数据解析出错!"
                }
            }

            // 4xx codes such as 404 get a generic unknown-error text and the body is not parsed.
            400 <= code && 499 >= code -> {
                "发生未知异常"
            }

            else -> {
                "服务器开小差啦!"
            }
        }

        return SimpleResponse.newBuilder<S, F>()
                .code(code)
                .headers(headers)
                .fromCache(netData)
                .succeed(succeed)
                .failed(errorMessage as F?)
                .build()
    }
}
