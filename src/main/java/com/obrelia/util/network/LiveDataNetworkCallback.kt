/*
 * Turns network outcomes and one-time events into LiveData updates. LiveDataNetworkCallback posts
 * each outcome through handler, so success and error may be called from any thread. setValue
 * asserts the main thread and runs on handler's looper, so that looper must be the main one.
 * SingleLiveEvent pairs a pending flag, which setValue raises, with observer wrappers that clear
 * it when they deliver.
 */
package com.obrelia.util.network

import android.os.Handler
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hands a call's outcome to liveData as a NetworkResource, on handler's thread.
 */
class LiveDataNetworkCallback<T>(
    private val handler: Handler,
    private val liveData: MutableLiveData<NetworkResource<T>>
) : NetworkCallback<T> {
    override fun success(result: NetworkResult<T>) {
        handler.post { liveData.value = NetworkResource(response = result.body) }
    }

    override fun error(networkException: NetworkException) {
        handler.post { liveData.value = NetworkResource(exception = networkException) }
    }
}

/**
 * A LiveData whose value reaches its observer once, not again on re-subscription.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * Shared by every observer: with several, only the first one notified gets each value.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
