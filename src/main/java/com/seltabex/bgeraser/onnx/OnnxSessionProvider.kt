/*
 * Copies the bundled quantized ONNX model from assets into the cache and opens a CPU inference
 * session on it. The init block does the file copy and model load synchronously, so building an
 * instance is slow and blocks its caller. Afterwards the environment and session are exposed for
 * running inference.
 */
package com.seltabex.bgeraser.onnx

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.seltabex.bgeraser.utils.AssetUtils

class OnnxSessionProvider(context: Context) {

    val environment: OrtEnvironment = OrtEnvironment.getEnvironment()

    val session: OrtSession

    init {
        // Timing covers copying the model out of the assets as well as creating the session
        val startedAt = SystemClock.elapsedRealtime()
        val modelPath: String = AssetUtils
            .copyAssetToCache(context, "isnet-general-use-q8.onnx")
            .absolutePath
        session = createCpuSession(modelPath)
        Log.w(TAG, "local q8 session ready in ${SystemClock.elapsedRealtime() - startedAt} ms")
    }

    private fun createCpuSession(modelPath: String): OrtSession {
        return OrtSession.SessionOptions().use { sessionOptions ->
            sessionOptions.apply {
                setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
                // Uses one thread per core but clamps the count to 2..6, so 8 cores gives 6 and 1
                // core gives 2.
                setIntraOpNumThreads(Runtime.getRuntime().availableProcessors().coerceIn(2, 6))
                setInterOpNumThreads(1)
                setMemoryPatternOptimization(true)
                setCPUArenaAllocator(true)
            }
            environment.createSession(modelPath, sessionOptions)
        }
    }

    private companion object {
        const val TAG = "FoodCutoutPerf"
    }
}
