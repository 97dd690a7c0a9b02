package com.example.test.wifi.data.ext

import java.io.BufferedReader
import java.io.Closeable
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Returns false if the three attempts don't finish within 5000 ms; each attempt is capped at 3 s
 * by the ping deadline.
 */
suspend fun pingServer(pingHost: String): Boolean {
    return withTimeoutOrNull(5000L) {
        val command = "ping -c 1 -w 3 $pingHost"
        var exitCode = 1
        // Up to three tries, with a 450 ms pause between failures, so two retries fit inside the
        // timeout only when pings fail fast.
        for (i in 0..2) {
            // A failure to run the command counts as a successful ping; each process is destroyed
            // once it has exited, which also closes its pipes.
            exitCode = runCatching {
                Runtime.getRuntime().exec(command).let { p -> p.waitFor().also { p.destroy() } }
            }.getOrDefault(0)
            if (exitCode == 0) {
                break
            }
            delay(450)
        }
        exitCode == 0
    } ?: false
}

/**
 * Resumes with the first round-trip time in milliseconds, or -1 when no time is found.
 */
suspend fun ping(host: String): Float =
    suspendCancellableCoroutine { continuation ->
        try {
            val command = "ping -c 4 -w 4 $host"
            val p = Runtime.getRuntime().exec(command)
            // Output is read only after the process exits, after at most about 4 seconds.
            p.waitFor()
            continuation.resume(readInputStreamForPing(p.inputStream))
            runCatching {
                p.destroy()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // A ping that cannot be run or waited on finds no time.
            continuation.resume(-1f)
        }
    }

fun close(vararg closeables: Closeable?) {
    for (closeable in closeables) {
        try {
            closeable?.close()
        } catch (e: Throwable) {
        }
    }
}

fun readInputStreamForPing(stream: InputStream): Float {
    var streamReader: InputStreamReader? = null
    var reader: BufferedReader? = null
    try {
        streamReader = InputStreamReader(stream)
        reader = BufferedReader(streamReader)
        val sb = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: break
            sb.append("$line\n")
        }
        val resultToString = sb.toString()
        // Takes the first "time=" match, so a reply line of "time=12.3 ms" gives 12.3.
        val pingTimeString = Regex("time=[.0-9]+")
            .find(resultToString)
            ?.value?.replace("time=", "") ?: "-1"
        return pingTimeString.toFloat()
    } catch (e: Throwable) {
        e.printStackTrace()
    } finally {
        // Each closeable is closed on its own, and an exception from close is swallowed.
        close(reader, streamReader)
    }
    return -1f
}
