/*
 * Remembers up to 4000 message ids, oldest first, so repeated messages can be recognised. It
 * mirrors the list to a JSON file at DnsHelper.msgIdFilePath(). loadMsgIds refills memory from
 * that file for a logged-in user. addMsgId and addMsgIds append ids not yet present, evicting the
 * oldest at the cap, then rewrite the file, and containsMsgId tests membership. One ReentrantLock
 * guards the list, while file reads and writes happen outside it.
 */
package unnamed

import android.text.TextUtils
import com.beldevo.protocol_sdk.ProtocolGsonUtils
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object MsgIdCache {
    private val lock = ReentrantLock()

    //最大支持的缓存消息个数
    private const val maxSize = 4000

    /**
     * Insertion order is age order: index 0 holds the oldest id and is the first to be evicted.
     */
    private var msgIds = ArrayList<String>()

    fun getMaxSize(): Int {
        return maxSize
    }

    /**
     * Replaces the ids in memory with those saved for the logged-in user (after a logout, none),
     * so the ids of one user neither hold back nor end up in the file of the next.
     */
    fun loadMsgIds() {
        lock.withLock {
            msgIds.clear()
        }
        val isLogin = PrefsReader.getBoolean("isLogin", false)
        if (!isLogin) {
            return
        }
        val folderPath = DnsHelper.msgIdFilePath()
        if (folderPath == null || TextUtils.isEmpty(folderPath)) {
            return
        }
        // Holds the file's JSON text; a null or empty read leaves the cache empty.
        val filePath = FileUtils.readText(folderPath)
        if (filePath == null || filePath == "") {
            return
        }
        try {
            @Suppress("UNCHECKED_CAST")
            val list = ProtocolGsonUtils.fromJson(filePath, ArrayList::class.java) as ArrayList<String>?
            if (list != null) {
                lock.withLock {
                    msgIds.addAll(list)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveMsgIds() {
        //保存文件到本地，然后落盘
        val jsonContent = lock.withLock { JsonUtils.toJson(msgIds) }
        val folderPath = DnsHelper.msgIdFilePath()
        if (folderPath == null || TextUtils.isEmpty(folderPath)) {
            return
        }
        FileUtils.writeText(folderPath, jsonContent)
    }

    fun addMsgId(msgId: String) {
        if (TextUtils.isEmpty(msgId)) {
            return
        }
        val isExist = containsMsgId(msgId)
        if (isExist) {
            return
        }
        lock.withLock {
            // Checked again under the lock because another thread may add the same id between the
            // containsMsgId call and this point.
            if (msgIds.contains(msgId)) {
                return
            }
            // Example: with 4000 ids held, a new id first removes index 0, so the size stays at
            // 4000.
            if (msgIds.size >= maxSize) {
                msgIds.removeAt(0)
            }
            msgIds.add(msgId)
        }
        saveMsgIds()
    }

    fun addMsgIds(msgIdList: List<String>) {
        if (msgIdList.size == 0) {
            return
        }
        var shouldSaveMsgIds = false
        lock.withLock {
            // map runs tryAddMsgId on every id before any inspects the results, so all new ids are
            // added rather than stopping at the first. The file is rewritten once, and only if at
            // least one id was added.
            shouldSaveMsgIds = msgIdList.map {
                tryAddMsgId(it)
            }.any { it }
        }
        if (shouldSaveMsgIds) {
            saveMsgIds()
        }
    }

    //判断是否存在该消息id
    fun containsMsgId(msgId: String): Boolean {
        lock.withLock {
            val exeistMsgId = msgIds.firstOrNull {
                it == msgId
            }
            if (exeistMsgId != null) {
                return true
            } else {
                return false
            }
        }
    }

    /**
     * Runs only inside addMsgIds with the lock held. Unlike addMsgId, it also requires the isLogin
     * preference, and it returns true only when the id was appended.
     */
    private fun tryAddMsgId(msgId: String): Boolean {
        if (TextUtils.isEmpty(msgId)) {
            return false
        }
        val isLogin = PrefsReader.getBoolean("isLogin", false)
        if (!isLogin) {
            return false
        }
        //如果存在直接不做处理,如果不存在，添加
        val isExist = msgIds.firstOrNull {
            it == msgId
        }
        if (isExist != null) {
            return false
        } else {
            if (msgIds.size >= maxSize) {
                msgIds.removeAt(0)
            }
            msgIds.add(msgId)
        }
        return true
    }

}
