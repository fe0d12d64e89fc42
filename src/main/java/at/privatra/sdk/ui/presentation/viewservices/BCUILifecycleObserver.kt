/*
 * Turns lifecycle callbacks into a stream of foreground state: ON_START pushes true and ON_STOP
 * pushes false into a BehaviorRelay. A subscriber to isForeground gets the latest value at once,
 * if there is one, and after that only changes.
 */
package at.privatra.sdk.ui.presentation.viewservices

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

class BCUILifecycleObserver : LifecycleObserver {
    private val foregroundRelay = BehaviorRelay.create<Boolean>()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        foregroundRelay.accept(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        foregroundRelay.accept(true)
    }

    fun isForeground(): Observable<Boolean> = foregroundRelay.distinctUntilChanged()
}
