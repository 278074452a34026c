/*
 * A WebView that loads the bundled ECharts page with JavaScript enabled and forwards chart options
 * to it.
 */
package pw.calretec.app.books.views.echart

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 显示 ECharts 图表的 WebView: 载入 assets/echart/index.html, setOption 把配置交给页面中的图表
 */
@SuppressLint("SetJavaScriptEnabled")
class EchartView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        loadUrl("file:///android_asset/echart/index.html")
    }

    fun setOption(option: String) {
        // The option is spliced in unescaped, so it must be a JavaScript expression such as the
        // JSON from ChartOptionBuilder.
        evaluateJavascript("setOption($option);", null)
    }
}
