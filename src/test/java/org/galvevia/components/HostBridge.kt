package org.galvevia.components

import android.view.View
import android.view.View.MeasureSpec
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

/**
 * Plays the part of a React Native app's host that can't run on a JVM: the native bridge that
 * hands events to JavaScript (a mocked CatalystInstance whose RCTEventEmitter keeps them) and the
 * native maps of Arguments.createMap() (React Native's JavaOnlyMap). The rest is React Native's own
 * code on Robolectric's Android: the package, the view manager, its props and the views.
 */
class HostBridge : AutoCloseable {
    data class JsEvent(val targetTag: Int, val eventName: String, val event: WritableMap?)

    val events = mutableListOf<JsEvent>()

    private val nativeMaps = Mockito.mockStatic(Arguments::class.java).apply {
        `when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    }

    val reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication()).apply {
        val catalystInstance = Mockito.mock(CatalystInstance::class.java, Mockito.RETURNS_DEEP_STUBS)
        Mockito.doReturn(object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                events.add(JsEvent(targetTag, eventName, event))
            }

            override fun receiveTouches(eventName: String?, touches: WritableArray?, changedIndices: WritableArray?) {}
        }).`when`(catalystInstance).getJSModule(RCTEventEmitter::class.java)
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
        scrollView.addView(View(navbar.context), WIDTH, 10 * HEIGHT)
        manager.addView(navbar, scrollView, 0)
        navbar.measure(MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY))
        navbar.layout(0, 0, WIDTH, HEIGHT)
        return scrollView
    }

    override fun close() = nativeMaps.close()

    companion object {
        const val WIDTH = 1080
        const val HEIGHT = 1920
    }
}
