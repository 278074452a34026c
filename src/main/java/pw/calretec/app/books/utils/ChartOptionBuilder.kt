/*
 * Serializes ECharts option maps with fastjson into strings for EchartView, always with a category
 * x axis and a value y axis.
 */
package pw.calretec.app.books.utils

import com.alibaba.fastjson.JSON

/**
 * ECharts 图表配置 (JSON)
 */
object ChartOptionBuilder {

    /** 按月的结余、收入、支出堆叠柱形图 */
    fun buildStackedBarChartOption(x: List<String>, sum: List<String>, income: List<String>, out: List<String>): String {
        // Income and expense share the stack 总量, so they are drawn in one column per month, while
        // 结余 is a separate column. The x, sum, income and out lists are expected to line up index
        // by index, and their values stay strings.
        return JSON.toJSONString(
            mapOf(
                "tooltip" to mapOf("trigger" to "axis"),
                "legend" to mapOf("data" to listOf("结余", "收入", "支出")),
                "xAxis" to listOf(mapOf("type" to "category", "data" to x)),
                "yAxis" to listOf(mapOf("type" to "value")),
                "series" to listOf(
                    mapOf("name" to "结余", "type" to "bar", "data" to sum),
                    mapOf("name" to "收入", "type" to "bar", "stack" to "总量", "data" to income),
                    mapOf("name" to "支出", "type" to "bar", "stack" to "总量", "data" to out)
                )
            )
        )
    }

    /** 按月的柱形图 */
    fun buildBarChartOption(x: List<String>, values: List<String>): String {
        // A single unnamed series with no legend, so only the tooltip identifies values.
        return JSON.toJSONString(
            mapOf(
                "tooltip" to mapOf("trigger" to "axis"),
                "xAxis" to listOf(mapOf("type" to "category", "data" to x)),
                "yAxis" to listOf(mapOf("type" to "value")),
                "series" to listOf(mapOf("type" to "bar", "data" to values))
            )
        )
    }
}
