/*
 * Forwards each call on a dynamic proxy to target. For methods whose Time annotation names a bean
 * in beans, it also adds elapsed time and a progress count to that bean's CalTimeBean. Bits in the
 * bean's type choose where the increment and the target come from. When progress reaches the
 * target, the summed time is logged and then reset if mask bit 0x1 is set, or frozen by setting
 * bit 0x2. If either the increment or the target source bit is missing, each call's duration is
 * logged instead. InvocationTargetException is unwrapped so callers see the target's own
 * exception.
 */
package com.renvozo.lib.videocache3.cache.debug

import com.renvozo.lib.videocache3.main.VideoCacheLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

class CalMethodTimeHandler(private val target: Any) : InvocationHandler {
    /**
     * Keyed by Time.name; invoke only reads it, so only names already present here get timed.
     */
    private var beans: ConcurrentHashMap<String, TimeAnnotationBean> = ConcurrentHashMap()

    override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
        val annoClass = target::class.java
        // The annotation on the target's own method takes precedence over the one on the proxied
        // interface method.
        val methodAnno = annoClass.getMethod(method.name, *method.parameterTypes)
            .getAnnotation(Time::class.java)?.let {
                beans[it.name]
            } ?: method.getAnnotation(Time::class.java)?.let {
            beans[it.name]
        }

        val result: Any?
        if (methodAnno != null) {
            val start = System.currentTimeMillis()
            val proxyArgs = args ?: emptyArray()
            result = try {
                method.invoke(target, *proxyArgs)
            } catch (e: InvocationTargetException) {
                throw e.targetException ?: e
            }
            val end = System.currentTimeMillis()
            var addValue = 0
            var atEveryInvoke = false
            // 自增值来源：0x8固定值，0x4取参数，0x2取返回值
            when {
                // Flags are checked in priority order, so with both 0x8 and 0x4 set the fixed
                // increment wins.
                methodAnno.type and 0x8 != 0 -> {
                    addValue = methodAnno.increment
                }
                methodAnno.type and 0x4 != 0 -> {
                    // The argument's string form must parse as an Int, or NumberFormatException
                    // escapes after the call has already run.
                    addValue = args!![methodAnno.incrementIndex].toString().toInt()
                }
                methodAnno.type and 0x2 != 0 -> {
                    addValue = result.toString().toInt()
                }
                else -> atEveryInvoke = true
            }

            var targetValue = 0
            // 目标值来源：0x80固定值，0x40取参数，0x20取返回值
            when {
                (methodAnno.type and 0x80) != 0 -> {
                    targetValue = methodAnno.target
                }
                (methodAnno.type and 0x40) != 0 -> {
                    targetValue = args!![methodAnno.targetIndex].toString().toInt()
                }
                (methodAnno.type and 0x20) != 0 -> {
                    targetValue = result.toString().toInt()
                }
                else -> atEveryInvoke = true
            }

            if (atEveryInvoke) {
                VideoCacheLog.logVerboseTagged("CalMethodTimeHandler",
                    "cal time at every invoke. method:${methodAnno.name} costTime:${end-start}")
            } else if (methodAnno.mask and 0x2 == 0) {
                methodAnno.calTimeBean.timeStamp += end - start
                methodAnno.calTimeBean.progress = methodAnno.calTimeBean.progress + addValue
                // Example: type 0x88, increment 1, target 5: the fifth call brings progress to 5
                // and logs the summed time.
                if (methodAnno.calTimeBean.progress >= targetValue) {
                    VideoCacheLog.logVerboseTagged("CalMethodTimeHandler",
                        "print time when target arrive.method:${methodAnno.name}, target:$targetValue, " +
                                " costTime:${methodAnno.calTimeBean.timeStamp}.  isLoop:${methodAnno.mask and 0x1}")
                    if (methodAnno.mask and 0x1 != 0) {
                        methodAnno.calTimeBean.timeStamp = 0
                        methodAnno.calTimeBean.progress = 0
                    } else {
                        methodAnno.mask = methodAnno.mask or 0x2
                    }
                }
            }


        } else {
            result = try {
                method.invoke(target, *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                throw e.targetException ?: e
            }
        }
        return result
    }

    /**
     * 注解bean
     */
    data class TimeAnnotationBean(
        val name: String,
        val method: Method,
        val increment: Int,
        val target: Int,
        val type: Int,
        val targetIndex: Int,
        val incrementIndex: Int,
        var mask: Int,
        val calTimeBean: CalTimeBean
    )

    /**
     * 计算耗时bean
     */
    data class CalTimeBean(
        var timeStamp: Long = 0L,
        /**
         * 进度
         */
        var progress: Int = 0
    )

    companion object {
        var enabled: Boolean = true
    }
}
