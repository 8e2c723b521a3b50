/*
 * Top-level coroutine helpers in the kotlinx.coroutines package, compiled into the EventLoopExtKt
 * class. They start a suspend function's continuation without interception, route a coroutine
 * exception to the context's handler or to the platform-wide fallback, intercept a continuation
 * through the standard library, and test a MotionEvent's source bits. The suppressions allow calls
 * to package-internal members such as handleCoroutineExceptionImpl.
 */
@file:JvmName("EventLoopExtKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines

import android.view.MotionEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted as interceptedContinuation
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

/**
 * The receiver becomes the function's receiver, and completion is resumed with the final result or
 * exception once the returned continuation is resumed with Unit.
 */
public fun createCoroutineUnintercepted(
    receiver: Any?,
    completion: Continuation<Any?>,
    function: Function2<Any?, Continuation<Any?>, Any?>
): Continuation<Unit> {
    // Compiled suspend lambdas create their continuation directly from the receiver and
    // completion.
    return when (function) {
        is BaseContinuationImpl ->
            function.create(receiver, completion)
        else -> {
            // Wraps the plain suspend function, choosing a restricted continuation for an empty context
            @Suppress("UNCHECKED_CAST")
            (function as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion)
        }
    }
}

/**
 * Handles exception thrown in the given [context]: the [CoroutineExceptionHandler] registered in the
 * context is used if present, otherwise the platform-wide handling applies. If the handler itself
 * throws, its exception is reported instead, with the original one added as suppressed.
 */
@InternalCoroutinesApi
public fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    // Three outcomes: a handler that returns normally ends the call; a handler that throws goes to
    // the catch; with no handler the try falls through to the call at the end.
    try {
        context[CoroutineExceptionHandler]?.let {
            it.handleException(context, exception)
            // A handler that completes normally replaces the platform-wide handling.
            return
        }
    } catch (t: Throwable) {
        // When the handler rethrows the very same exception, it is reported unwrapped, since
        // adding an exception as suppressed to itself throws.
        val reported = if (exception === t) exception else
            RuntimeException("Exception while trying to handle coroutine exception", t).also { it.addSuppressed(exception) }
        // Only the reported exception goes to the platform-wide handling. When it is wrapped, the
        // original is available as suppressed.
        handleCoroutineExceptionImpl(context, reported)
        return
    }
    // Reached only when the context has no CoroutineExceptionHandler.
    handleCoroutineExceptionImpl(context, exception)
}

/**
 * Anything other than a ContinuationImpl is returned unchanged, without a dispatcher.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    // The stdlib's intercepted, which asks a ContinuationImpl for its intercepted form; here a plain
    // intercepted() would call this function itself.
    interceptedContinuation()

public fun MotionEvent.isFromSource(source: Int): Boolean {
    // Every requested bit must be set. A source of 0x3 against getSource 0x1 gives false.
    return (getSource() and source) == source
}
