/*
 * An EditText limited to numeric input, whose setMax installs a filter that checks the text each
 * edit would produce.
 */
package pw.calretec.app.books.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText

/**
 * 金额输入框: 只能输入数字与两位小数, setMax 限制可输入的最大金额
 */
class MoneyEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    fun setMax(max: Int) {
        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            val value = result.toDoubleOrNull()
            // 拒绝超过最大值、不是数字或超过两位小数的输入
            if (result.isEmpty() || (value != null && value <= max && result.substringAfter('.', "").length <= 2)) null else ""
        })
    }
}
