package org.galvevia.components

import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.mockito.Mockito
import org.robolectric.RuntimeEnvironment

/** The navbar's header: its last child, after the JavaScript children added at index 0. */
fun NativeStickyNavbar.header() = getChildAt(childCount - 1) as LinearLayout

/** The drawable of a header button's icon. */
fun LinearLayout.icon() = (getChildAt(0) as ImageView).drawable

/**
 * Plays the host's part that can't run on a JVM: React Native's native bridge to JavaScript (a mocked
 * CatalystInstance whose RCTEventEmitter keeps the events) and the native maps of Arguments.createMap().
 */
class HostBridge : AutoCloseable {
    data class JsEvent(val targetTag: Int, val eventName: String, val event: WritableMap?)

    val events = mutableListOf<JsEvent>()

    /**
     * The static mock stays open until close(), and Mockito refuses a second one on Arguments in
     * the same thread, so every HostBridge must be closed.
     */
    private val nativeMaps = Mockito.mockStatic(Arguments::class.java).apply {
        /**
         * JavaOnlyMap is a WritableMap that works on a plain JVM, so events can be read back with
         * toHashMap().
         */
        `when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    }

    val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication()).apply {
        // Deep stubs answer the instance's other calls with mocks instead of null.
        val catalystInstance = Mockito.mock(CatalystInstance::class.java, Mockito.RETURNS_DEEP_STUBS)
        // Each event the view sends goes into events, in order of sending.
        Mockito.doReturn(object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                events.add(JsEvent(targetTag, eventName, event))
            }

            override fun receiveTouches(eventName: String?, touches: WritableArray?, changedIndices: WritableArray?) {}
        }).`when`(catalystInstance).getJSModule(RCTEventEmitter::class.java)
        // The context reaches JavaScript modules through this instance.
        initializeWithInstance(catalystInstance)
    }

    val manager = StickyNavbarPackage().createViewManagers(reactContext).single() as StickyNavbarManager

    /** Creates a navbar as React Native's UI manager does, with props by their JavaScript names. */
    fun createNavbar(tag: Int, vararg props: Any?): NativeStickyNavbar {
        val themedContext = ThemedReactContext(reactContext, reactContext)
        return manager.createView(tag, themedContext, ReactStylesDiffMap(JavaOnlyMap.of(*props)), null, JSResponderHandler())
    }

    /** Adds a scroll view with tall content as the JavaScript child at index 0, and lays the navbar out. */
    fun addScrollView(navbar: NativeStickyNavbar): ScrollView {
        val scrollView = ScrollView(navbar.context)
        // The content is far taller than the screen, so the scroll positions used here, up to
        // 2000, are not clamped.
        scrollView.addView(View(navbar.context).apply { minimumHeight = 20000 })
        manager.addView(navbar, scrollView, 0)
        // Without a measure and layout pass the scroll view and its content have no height, and
        // every scrollTo clamps to 0.
        navbar.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        navbar.layout(0, 0, 1080, 1920)
        return scrollView
    }

    /**
     * Ends the static mock so the next HostBridge can open its own.
     */
    override fun close() = nativeMaps.close()
}
