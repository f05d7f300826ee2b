/*
 * Buffers SDK log messages and sends them to a remote endpoint as JSON. log() drops messages that
 * look self-referential. Under a mutex on an IO scope, it then discards entries above the remote
 * debug level, truncates long text, and either uploads INFO entries at once or queues the rest.
 * When 15 or more entries are queued, or the app opens, flushLogs drains the queue under the same
 * mutex and uploadLogsInChunks cuts it into chunks by count and estimated size. Each chunk passes
 * through authorizeClient, is wrapped in a "mappsdk_logs" array and sent with retries, and
 * failures are only logged.
 */
package com.telverix.hydra.android.sdk.logger

import android.content.Context

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.managers.AuthManager
import com.telverix.hydra.android.sdk.network.CoroutineControlledHelper
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.push.BasePushManager
import com.telverix.hydra.android.sdk.utils.Constants
import com.telverix.hydra.android.sdk.utils.LogType
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.Util

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.min
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves both as the SDK logger and as a push-manager lifecycle listener, so app-open events can
 * trigger a flush.
 */
class RemoteLoggerAdapter : HydraLogger, BasePushManager {
    val networkManager: NetworkManager

    private val context: Context

    private val authManager: AuthManager

    private var remoteLogs: RemoteLogs? = null

    /**
     * Writes to this queue happen inside the mutex, but its size is also read outside the lock, so
     * those reads may see a slightly stale count.
     */
    var logsQueue: ConcurrentLinkedQueue<RemoteLogs> = ConcurrentLinkedQueue<RemoteLogs>()

    private val logsCoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Network work runs on this separate scope, so uploads never execute while the logging mutex
     * is held.
     */
    private val uploadCoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Supplies the retryIO wrapper used by uploadLogs.
     */
    private val coroutineControlledHelper = CoroutineControlledHelper<Unit>()

    /**
     * Serializes queue appends in log() with the copy-and-clear in flushLogs.
     */
    private val mutex = Mutex()

    /**
     * Lets at most one flush coroutine drain the queue at a time.
     */
    private val isFlushingLogs = AtomicBoolean(false)

    companion object {
        // 최대 메시지 크기 (문자 수 기준)
        private const val MAX_MESSAGE_SIZE_CHARS = 5000
        
        // JSON 구조 오버헤드 (바이트)
        private const val JSON_BASE_OVERHEAD = 50
        // Added once per entry by the size estimate, while the base overhead is added once per
        // chunk.
        private const val JSON_LOG_ENTRY_OVERHEAD = 80
        
        // 로그 업로드 관련 키워드로 재귀 감지
        private val LOG_UPLOAD_KEYWORDS = setOf(
            "uploading", "upload logs", "mappsdk_logs", "log upload",
            "estimated size", "chunk from", "failed to upload chunk"
        )
        
        // These phrases count as recursive only when the message also contains a log-related word.
        private val HTTP_RECURSIVE_KEYWORDS = setOf(
            "request body", "response body", "http request", "http response"
        )
    }

    constructor(
        context: Context,
        authManager: AuthManager,
        networkManager: NetworkManager
    ) {
        this.context = context
        this.authManager = authManager
        this.networkManager = networkManager
    }

    override fun log(message: String, logLevel: LogType, t: Throwable?) {
        // 재귀 감지 - 로그 업로드 관련 메시지는 모두 차단
        if (isRecursiveLogMessage(message)) {
            // Filtered messages return before any coroutine is launched, so they never reach the
            // queue or the network.
            return
        }
        
        logsCoroutineScope.launch {
            mutex.withLock {
                try {
                    // An entry is kept only when its level value is at or below remoteDebugLevel;
                    // with remoteDebugLevel 2, a level whose intValue is 3 is dropped.
                    if (HydraAPI.remoteDebugLevel >= logLevel.intValue()) {
                        // 대용량 메시지 처리 - 모든 로그 레벨에서 메시지 크기 제한
                        val safeMessage = if (message.length > MAX_MESSAGE_SIZE_CHARS) {
                            // A 6000-character message becomes its first 5000 characters plus the
                            // 15-character marker, or 5015 characters in total.
                            message.take(MAX_MESSAGE_SIZE_CHARS) + "... [TRUNCATED]"
                        } else {
                            message
                        }
                        
                        val remoteLogs = RemoteLogs(
                            logLevel.name,
                            safeMessage,
                            Util.getCurrentTimeStamp()
                        )
                        
                        // INFO 로그는 즉시 업로드
                        if (logLevel == LogType.INFO) {
                            // This only launches a coroutine on the upload scope, so the mutex is
                            // released without waiting for the request.
                            uploadLogsImmediately(listOf(remoteLogs))
                        } else {
                            // INFO 이외의 로그는 큐에 추가 (즉시 flush하지 않음)
                            logsQueue.add(remoteLogs)
                            
                            // 큐 크기 제한만 유지
                            if (logsQueue.size > Constants.MAXIMUM_LIST_SIZE) {
                                // Exceeding the limit discards every queued entry, not just the
                                // oldest ones.
                                logsQueue.clear()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 조용한 실패 - 로그 시스템에서 발생하는 예외는 무시
                }
            }
            
            // INFO가 아닌 로그만 큐 크기 기반으로 flush
            if (logLevel != LogType.INFO && logsQueue.size >= 15) {
                // This runs after the lock is released, and the threshold of 15 matches the
                // per-chunk entry cap in calculateOptimalChunkSize.
                flushLogs()
            }
        }
    }
    
    /**
     * INFO 로그를 즉시 업로드 (재귀 방지를 위해 별도 메서드 사용)
     */
    private fun uploadLogsImmediately(logs: List<RemoteLogs>) {
        uploadCoroutineScope.launch {
            try {
                uploadLogsWithAuthCheck(logs)
            } catch (e: Exception) {
                // INFO 로그 업로드 실패는 재시도하지 않음
                Logger.e("Failed to upload INFO log immediately: ${e.message}")
            }
        }
    }
    
    /**
     * 재귀 로깅 방지를 위한 메시지 필터링
     */
    private fun isRecursiveLogMessage(message: String): Boolean {
        // Lowercasing once makes every keyword check case-insensitive.
        val lowerMessage = message.lowercase()
        
        // 1. 로그 업로드 관련 키워드 체크
        if (LOG_UPLOAD_KEYWORDS.any { lowerMessage.contains(it) }) {
            return true
        }
        
        // 2. HTTP 로깅 + 로그 관련 키워드 조합 체크
        if (HTTP_RECURSIVE_KEYWORDS.any { lowerMessage.contains(it) } &&
            (lowerMessage.contains("mappsdk_logs") || 
             lowerMessage.contains("log_level") || 
             lowerMessage.contains("logs"))) {
            // For example, "HTTP request to /logs" matches both "http request" and "logs".
            return true
        }
        
        // 3. 과도하게 중첩된 구조 감지 (JSON 문자열이 과도하게 포함된 경우)
        val nestedBraceCount = lowerMessage.count { it == '{' }
        val nestedBracketCount = lowerMessage.count { it == '[' }
        // This counts every brace or bracket in the text, not nesting depth, so 11 '{' characters
        // anywhere are enough to block a message.
        if (nestedBraceCount > 10 || nestedBracketCount > 10) {
            return true
        }
        
        return false
    }

    fun flushLogs() {
        uploadCoroutineScope.launch {
            // If another flush is already running, this one exits, and entries queued meanwhile
            // wait for the next trigger.
            if (!isFlushingLogs.compareAndSet(false, true)) return@launch
            
            try {
                if (logsQueue.isNotEmpty()) {
                    // Copying and clearing inside the lock keeps log() from adding an entry
                    // between the copy and the clear, where it would be lost.
                    val currentBatch = mutex.withLock {
                        ArrayList(logsQueue).also { logsQueue.clear() }
                    }
                    // The upload runs outside the lock, so logging continues during network work.
                    uploadLogsInChunks(currentBatch)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val errorMsg = "Upload logs failure in flush logs: ${e.message}"
                if (!isRecursiveLogMessage(errorMsg)) {
                    Logger.v(errorMsg)
                }
            } finally {
                // The flag is reset even after a failure; otherwise every later flush would return
                // early.
                isFlushingLogs.set(false)
            }
        }
    }


    /**
     * 로그를 안전한 크기의 청크로 나누어 업로드 (배열 기반, 정확한 크기 계산)
     */
    suspend fun uploadLogsInChunks(logs: List<RemoteLogs>) {
        if (logs.isEmpty()) return
        
        var index = 0
        while (index < logs.size) {
            // This is at least 1 whenever entries remain, so the loop always advances.
            val chunkSize = calculateOptimalChunkSize(logs, index)
            val endIndex = min(index + chunkSize, logs.size)
            val chunk = logs.subList(index, endIndex)
            
            try {
                // A failed chunk is logged and skipped, and its entries are not put back in the
                // queue.
                uploadLogsWithAuthCheck(chunk)
            } catch (e: Exception) {
                val errorMsg = "Failed to upload chunk from $index to $endIndex: ${e.message}"
                if (!isRecursiveLogMessage(errorMsg)) {
                    Logger.v(errorMsg)
                }
                // 청크 업로드 실패해도 다른 청크 시도를 계속
            }
            
            index = endIndex
        }
    }
    
    /**
     * 최적의 청크 크기 계산
     */
    private fun calculateOptimalChunkSize(logs: List<RemoteLogs>, startIndex: Int): Int {
        val maxEntriesPerChunk = 15
        // Caps each chunk at 15 entries and 256 KiB of estimated size.
        val maxChunkSizeBytes = 256 * 1024
        
        var estimatedSize = JSON_BASE_OVERHEAD
        var chunkSize = 0
        
        for (i in startIndex until minOf(startIndex + maxEntriesPerChunk, logs.size)) {
            val logEntry = logs[i]
            val entrySize = estimateAccurateLogEntrySize(logEntry)
            
            // If the first entry alone exceeds the cap, chunkSize is forced to 1 so that entry is
            // still sent on its own.
            if (estimatedSize + entrySize > maxChunkSizeBytes) {
                // 크기 초과시 현재까지의 항목만 포함 (최소 1개는 보장)
                if (chunkSize == 0) {
                    chunkSize = 1
                }
                break
            }
            
            estimatedSize += entrySize
            chunkSize++
            
            // 예상 크기가 128KB를 넘으면 더 보수적으로
            if (estimatedSize > 128 * 1024 && chunkSize >= 3) {
                break
            }
        }
        
        // This clamps the result to the number of remaining entries.
        return minOf(chunkSize, logs.size - startIndex)
    }
    
    /**
     * 개별 로그 엔트리의 예상 크기 계산 (JSON 직렬화 고려)
     */
    private fun estimateLogEntrySize(logs: RemoteLogs): Int {
        return logs.logType.length + logs.message.length + logs.timestamp.length + JSON_LOG_ENTRY_OVERHEAD
    }
    
    /**
     * 정확한 로그 엔트리 크기 계산 - UTF-8 인코딩 고려
     */
    private fun estimateAccurateLogEntrySize(logs: RemoteLogs): Int {
        // Scales the character count by 1.1, so a 1000-character message is counted as 1100 bytes.
        val messageBytes = (logs.message.length * 1.1).toInt() // UTF-8 인코딩 시 약간의 증가 예상
        val logTypeBytes = logs.logType.length
        val timestampBytes = logs.timestamp.length
        val jsonOverhead = JSON_LOG_ENTRY_OVERHEAD // {"log_level":"","message":"","timestamp":""}
        
        return messageBytes + logTypeBytes + timestampBytes + jsonOverhead
    }
    
    /**
     * 기본 JSON 구조의 오버헤드 크기 계산
     */
    private fun estimateBaseJsonSize(): Int {
        // mappsdk_logs 배열 시작/끝, 기본 JSON 구조 등
        return JSON_BASE_OVERHEAD
    }

    suspend fun uploadLogsWithAuthCheck(list: List<RemoteLogs>) {
        // The first lambda only logs a message, and the second builds and uploads this list.
        authManager.authorizeClient({
            val errorMsg = "Auth failed for log upload, logs will be retried later"
            if (!isRecursiveLogMessage(errorMsg)) {
                Logger.v(errorMsg)
            }
        }, {
            createObjAndUploadList(list)
        })

    }

    /**
     * 로그 리스트를 JSON 배열로 변환하여 업로드
     */
    suspend fun createObjAndUploadList(list: List<RemoteLogs>) {
        // An empty list returns without making any request.
        if (list.isEmpty()) return
        
        try {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            
            // 안전한 방법으로 로그 항목 추가
            for (logEntry in list) {
                val logObj = JSONObject()
                logObj.put("log_level", logEntry.logType)
                logObj.put("message", logEntry.message)
                logObj.put("timestamp", logEntry.timestamp)
                jsonArray.put(logObj)
            }
            
            // Produces {"mappsdk_logs":[{"log_level":...,"message":...,"timestamp":...},...]}.
            jsonObject.put("mappsdk_logs", jsonArray)
            
            // 안전장치: 전체 JSON 크기 예상
            val estimatedSize = estimateJsonObjectSize(jsonObject)
            val msg = "Uploading ${list.size} logs, estimated size: $estimatedSize bytes"
            // Skips the progress message for payloads of 64 KiB or more.
            if (estimatedSize < 64 * 1024 && !isRecursiveLogMessage(msg)) { // 64KB 미만일 때만 로그
                Logger.v(msg)
            }
            
            uploadLogs(jsonObject)
        } catch (e: Exception) {
            val errorMsg = "Failed to create JSON for log upload: ${e.message}"
            if (!isRecursiveLogMessage(errorMsg)) {
                Logger.v(errorMsg)
            }
        }
    }
    
    /**
     * JSON 객체의 바이트 크기 추정
     */
    private fun estimateJsonObjectSize(jsonObject: JSONObject): Int {
        return try {
            // Returns 0 if serialization fails, so the size check above then treats the payload as
            // small.
            jsonObject.toString().toByteArray(Charsets.UTF_8).size
        } catch (e: Exception) {
            0 // 측정 실패시 0 반환
        }
    }

    suspend fun uploadLogs(remoteJSONObject: JSONObject) {
        // Passes three attempts, no initial delay, a growth factor of 1.0 and a 20000 ms timeout,
        // and each attempt resends the same JSONObject.
        coroutineControlledHelper.retryIO(
            times = 3,
            initialDelay = 0L,
            factor = 1.0,
            timeout = 20000L,
            skipLogging = true
        ) {
            networkManager.uploadHydraLogs(context, remoteJSONObject)
        }
    }

    override fun onAppOpen(context: Context) {
        // Opening the app drains whatever non-INFO entries are still queued.
        flushLogs()
    }

    override fun initializeModules(context: Context) {
        Logger.d("Modules initialized")
    }

    override fun onLogOut(context: Context) {
        Logger.d("Logged out")
    }
}
