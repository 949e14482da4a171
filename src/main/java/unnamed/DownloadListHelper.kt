/*
 * Persists cloud download requests in a single SQLite table, downloadList, with rows scoped by
 * account name. Callers add a CloudFileDownloadRequest with insertRecord and rewrite it with
 * updateRecord, which matches on videoId and account. queryRecords reads an account's rows back,
 * and rows are removed by file name or, across all accounts, by reaching progress 100. The record
 * state is stored as a status string and mapped back to DownloadRecord values on reading. Each
 * method opens the database through the SQLiteOpenHelper getters, so the table is created or
 * rebuilt on first access.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.beldevo.cloudstorage.bean.CloudFileDownloadRequest

class DownloadListHelper(context:Context?, name:String?, factory: SQLiteDatabase.CursorFactory?, version:Int): SQLiteOpenHelper(context, name, factory, version){

    companion object{

    }

    private var _context:Context? = null

    /**
     * No column is a primary key or unique, so the table accepts duplicate rows for the same
     * videoId or fileName; the encrypted flag is stored as INTEGER 0 or 1 and the record state as
     * TEXT.
     */
    private val _createSql = "CREATE TABLE downloadList (accountName TEXT" +
            ",videoId TEXT,name TEXT,deviceId TEXT,chlIndex INTEGER" +
            ",fileName  TEXT , strNameList TEXT " +
            ",ossInfo TEXT" +
            ",progress INTEGER,status TEXT" +
            ",startTime INTEGER,endTime INTEGER" +
            ",encrypted INTEGER" +
            ",dcUrl TEXT" +
            ")"

    override fun onCreate(db: SQLiteDatabase) {
        Log.i("DownListHelper", "onCreate")
        db.execSQL(_createSql)
    }

    /**
     * Any version change drops the table and recreates it empty, so every stored download record
     * of every account is lost; no columns are migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i("DownListHelper", "onUpgrade")
        db.execSQL("drop table if exists downloadList")
        onCreate(db)
    }

    /**
     * Appends a new row without checking for an existing one, so calling it twice for the same
     * request stores two rows, and queryRecords then returns both.
     */
    fun insertRecord(accountName:String, request: CloudFileDownloadRequest){
        val db = writableDatabase
        val values = ContentValues()
        values.put("accountName", accountName)
        values.put("videoId", request.videoId)
        values.put("name", request.name)
        values.put("fileName", request.fileName)
        values.put("strNameList", request.strNameList)
        values.put("ossInfo", request.ossInfo)
        values.put("startTime", request.startTime)
        values.put("endTime", request.endTime)
        values.put("progress", request.progress)
        values.put("encrypted", if(request.encrypted) 1 else 0)
        values.put("deviceId", request.deviceId)
        values.put("chlIndex", request.chlIndex)
        values.put("dcUrl", request.dcUrl)
        // Only RecordComplete and RecordDecryptFail keep distinct labels; every other state,
        // including RecordErr, is stored as "fail", which queryRecords reads back as RecordErr.
        val recordStatus = when(request.record){
            DownloadRecord.RecordComplete -> "success"
            DownloadRecord.RecordDecryptFail -> "encrypt"
            else -> "fail"
        }
        values.put("status", recordStatus)

        db.insert("downloadList", null, values)

    }

    /**
     * Removes rows at progress 100 for all accounts, not just one; the INTEGER affinity of the
     * progress column makes the text argument "100" compare as the number 100.
     */
    fun deleteCompleted(){
        val db = writableDatabase
        db.delete("downloadList", "progress=?", arrayOf("100"))
    }

    /**
     * Matches on fileName and account, whereas updateRecord matches on videoId, so every row
     * sharing that file name under the account is removed.
     */
    fun deleteRecord(accountName:String, fileName:String){
        val db = writableDatabase
        db.delete("downloadList", "fileName=?" + "and accountName=?", arrayOf(fileName, accountName))
    }

    /**
     * Returns the account's rows in the table's scan order, since the query has no ORDER BY; an
     * unknown account gives an empty list.
     */
    fun queryRecords(accountName:String): ArrayList<CloudFileDownloadRequest>{
        val result = arrayListOf<CloudFileDownloadRequest>()
        val db = readableDatabase

        val cursor = db.query("downloadList", null, "accountName=?", arrayOf(accountName), null, null, null)
        // Column indexes are looked up once before the loop; every name matches a column in
        // _createSql, so none resolves to -1.
        val videoIdIndex = cursor.getColumnIndex("videoId")
        val nameIndex = cursor.getColumnIndex("name")
        val fileNameIndex = cursor.getColumnIndex("fileName")
        val strNameListIndex = cursor.getColumnIndex("strNameList")
        val ossInfoIndex = cursor.getColumnIndex("ossInfo")
        val startTimeIndex = cursor.getColumnIndex("startTime")
        val endTimeIndex = cursor.getColumnIndex("endTime")
        val progressIndex = cursor.getColumnIndex("progress")
        val statusIndex = cursor.getColumnIndex("status")
        val encryptedIndex = cursor.getColumnIndex("encrypted")
        val deviceIdIndex = cursor.getColumnIndex("deviceId")
        val chlIndexIndex = cursor.getColumnIndex("chlIndex")
        val dcUrlIndex = cursor.getColumnIndex("dcUrl")
        while(cursor.moveToNext()){
            val videoId = cursor.getString(videoIdIndex)
            val fileName = cursor.getString(fileNameIndex)
            val name = cursor.getString(nameIndex)
            val strNameList = cursor.getString(strNameListIndex)
            val ossInfo = cursor.getString(ossInfoIndex)
            val startTime = cursor.getInt(startTimeIndex)
            val endTime = cursor.getInt(endTimeIndex)
            val progress = cursor.getInt(progressIndex)
            val encrypted = cursor.getInt(encryptedIndex)
            val status = cursor.getString(statusIndex)
            val deviceId = cursor.getString(deviceIdIndex)
            val chlIndex = cursor.getInt(chlIndexIndex)
            val dcUrl = cursor.getString(dcUrlIndex)
            // name and the remaining fields are not constructor arguments, so they are assigned
            // after construction.
            val record = CloudFileDownloadRequest(videoId,fileName,strNameList,ossInfo,startTime,endTime)
            record.progress = progress
            record.name = name
            // Any stored value other than 1 reads back as not encrypted.
            record.encrypted = encrypted == 1
            record.deviceId = deviceId
            record.chlIndex = chlIndex
            record.dcUrl = dcUrl
            // Reverses the mapping used when writing; an unexpected or missing status falls to
            // RecordErr.
            record.record = when(status){
                "success" -> DownloadRecord.RecordComplete
                "encrypt" -> DownloadRecord.RecordDecryptFail
                else -> DownloadRecord.RecordErr
            }
            result.add(record)
        }
        cursor.close()
        return result
    }

    /**
     * Overwrites every column, including status, in all rows whose videoId and account match; if
     * none match, nothing is written and no row is inserted.
     */
    fun updateRecord(accountName:String, request: CloudFileDownloadRequest){
        Log.i("@@-->", "updateData")
        Log.i("@@-->", "request record:${request.record}")
        val db = writableDatabase
        val values = ContentValues()
        values.put("accountName", accountName)
        values.put("name", request.name)
        values.put("videoId", request.videoId)
        values.put("fileName", request.fileName)
        values.put("strNameList", request.strNameList)
        values.put("ossInfo", request.ossInfo)
        values.put("startTime", request.startTime)
        values.put("endTime", request.endTime)
        values.put("progress", request.progress)
        values.put("encrypted", if(request.encrypted) 1 else 0)
        values.put("deviceId", request.deviceId)
        values.put("chlIndex", request.chlIndex)
        values.put("dcUrl", request.dcUrl)
        val recordStatus = when(request.record){
            DownloadRecord.RecordComplete -> "success"
            DownloadRecord.RecordDecryptFail -> "encrypt"
            else -> "fail"
        }
        values.put("status", recordStatus)
        db.update("downloadList", values,"videoId=?and accountName=?",arrayOf(request.videoId,accountName))
    }
}
