package com.meldetro.kotlinx

import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import com.google.android.gms.internal.ads.zzaqf
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.createCoroutineUnintercepted as startUnintercepted
import kotlinx.coroutines.intercepted as interceptedByFile
import kotlinx.coroutines.isFromSource as fromSource

@RunWith(RobolectricTestRunner::class)
class KotlinxFilesTest {
    /** The file's class, whose functions share their names with kotlinx-coroutines' own. */
    private val eventLoopFile = Class.forName("kotlinx.coroutines.EventLoopExtKt")

    @Suppress("UNCHECKED_CAST")
    @Test
    fun eventLoopFileFunctionsRun() {
        var result: Result<Any?>? = null
        val completion = Continuation<Any?>(Dispatchers.Default) { result = it }
        val lambda: suspend Any?.() -> Any? = { "lambda $this" }
        startUnintercepted("r", completion, lambda as Function2<Any?, Continuation<Any?>, Any?>).resumeWith(Result.success(Unit))
        assertEquals("lambda r", result!!.getOrThrow())
        val plain = object : Function2<Any?, Continuation<Any?>, Any?> {
            override fun invoke(receiver: Any?, continuation: Continuation<Any?>) = "plain $receiver"
        }
        val started = startUnintercepted("p", completion, plain)
        started.resumeWith(Result.success(Unit))
        assertEquals("plain p", result!!.getOrThrow())

        // A compiled coroutine gets its dispatcher; any other continuation comes back as it is.
        val coroutine = startUnintercepted("r", completion, lambda as Function2<Any?, Continuation<Any?>, Any?>)
        assertNotSame(coroutine, coroutine.interceptedByFile())
        assertSame(completion, completion.interceptedByFile())

        var handled: Throwable? = null
        val context = CoroutineExceptionHandler { _, e -> handled = e }
        val failure = IllegalStateException("boom")
        eventLoopFile.getMethod("handleCoroutineException", CoroutineContext::class.java, Throwable::class.java)
            .invoke(null, context, failure)
        assertSame(failure, handled)

        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        event.source = InputDevice.SOURCE_TOUCHSCREEN
        assertTrue(event.fromSource(InputDevice.SOURCE_CLASS_POINTER))
        assertTrue(event.fromSource(InputDevice.SOURCE_TOUCHSCREEN))
        assertFalse(event.fromSource(InputDevice.SOURCE_MOUSE))
        event.recycle()
    }

    @Test
    fun symbolNamesAndStepsBesideWorkingCoroutines() {
        assertEquals("<X>", Symbol("X").toString())

        val state = zzaqf().apply { zzaR = 0x5a5a5a5a; zzM = 0x0f0f0f0f; zzci = 0x33333333; zzbr = -1 }
        val words = { zzaqf::class.java.fields.map { it.getInt(state) } }
        val before = words()
        Symbol(state).zza(ByteArray(16), ByteArray(16))
        assertNotEquals(before, words())
        // Its own rule: zzU ends as the complement of zzbK.
        assertEquals(-1, state.zzU xor state.zzbK)

        // The library's event loop, symbols and main dispatcher still work beside these files.
        var steps = 0
        runBlocking {
            launch { delay(1); steps++ }.join()
            withContext(Dispatchers.Main.immediate) { steps++ }
        }
        assertEquals(2, steps)
    }
}
