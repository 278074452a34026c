/*
 * Gives activities a fixed start order: onCreate sets the constructor's layout, then calls
 * onInitViewsAndData, and the first window focus calls onDrawFinish once. getIntentEntity parses a
 * JSON string extra with fastjson.
 */
package pw.calretec.base.app

import android.app.Activity
import android.os.Bundle

import com.alibaba.fastjson.JSON

import pw.calretec.base.utils.L

/**
 * Activity的基础类
 */
abstract class AppBaseActivity(private val layoutId: Int) : Activity() {

    private var isDrawFinish: Boolean = false

    //获取上下文对象
    val context: AppBaseActivity by lazy { this }

    /**
     * 获取Intent中对象
     */
    open fun <T : Any> getIntentEntity(key: String, clazz: Class<T>): T? {
        // A missing extra and a failed parse both return null.
        return intent.getStringExtra(key)?.let {
            try {
                JSON.parseObject(it, clazz)
            }catch (e:Exception){
                L.log("$key 不能转为 ${clazz.simpleName} 获取到的数据为$it")
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * 初始化界面控件与数据
     */
    abstract fun onInitViewsAndData()

    /**
     * Final, so subclasses put their setup in onInitViewsAndData instead.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layoutId of 0 skips setContentView, leaving the content to the subclass.
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        onInitViewsAndData()
    }

    //首次获得焦点时视为渲染完成
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !isDrawFinish) {
            isDrawFinish = true
            onDrawFinish()
        }
    }

    /**渲染完成时*/
    open fun onDrawFinish() {}
}
