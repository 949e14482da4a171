/*
 * Passes objects between callers as one-shot handoffs by string key. setData stores under a lock
 * and overwrites any earlier value for the key. getData returns the value and removes it, so a
 * second read gives null until the key is set again.
 */
package unnamed

import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 用于交换对象的数据持有者，取出后即移除
 */
object DataHolder {
    val fileManagerKey: String = "KEY_FILE_MANAGER"

    private val lock = ReentrantLock()
    private val dataMap: MutableMap<String, Any> = mutableMapOf()

    fun getData(key: String): Any? {
        Log.i("DataHolder-->", "getData :$key")
        var obj: Any? = null
        try {
            lock.withLock {
                obj = dataMap[key]
                dataMap.remove(key)
            }
        } catch (e: Exception) {
        }
        return obj
    }

    fun setData(key: String, data: Any) {
        Log.i("DataHolder-->", "setData :$key----$data")
        try {
            lock.withLock {
                dataMap[key] = data
            }
        } catch (e: Exception) {
        }
    }

}
