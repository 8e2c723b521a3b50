package com.meldetro.siga

import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Returns the coroutine scope bound to this owner's Lifecycle.
 * The scope is created once, stored in the Lifecycle and registered on the
 * immediate main dispatcher; later calls return the stored scope.
 */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScopeImpl
    get() {
        val lifecycle = lifecycle
        // Retries until a scope is stored; if another thread stores its scope first, the
        // compareAndSet fails and the next pass returns that one, so only one scope is ever
        // registered.
        while (true) {
            val existing = lifecycle.mInternalScopeRef.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            val newScope = LifecycleCoroutineScopeImpl(
                lifecycle,
                SupervisorJob() + Dispatchers.Main.immediate
            )
            if (lifecycle.mInternalScopeRef.compareAndSet(null, newScope)) {
                newScope.register()
                return newScope
            }
        }
    }
