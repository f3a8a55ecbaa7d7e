/*
 * Registers NativeStickyNavbar with React Native under the name "NativeStickyNavbar", passes each
 * JavaScript prop to the matching view setter, and declares the two bubbling events the view
 * emits. These events, "Back" and "Search", reach JavaScript as the onBackPress and onPressRight
 * props.
 */
package org.galvevia.components

import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class StickyNavbarManager : ViewGroupManager<NativeStickyNavbar>() {

    companion object {
        const val REACT_CLASS = "NativeStickyNavbar"
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(reactContext: ThemedReactContext): NativeStickyNavbar {
        return NativeStickyNavbar(reactContext)
    }

    @ReactProp(name = "title")
    fun setTitle(view: NativeStickyNavbar, title: String?) = view.setTitle(title)

    @ReactProp(name = "isTransparentOnTop")
    fun setHeaderTransparency(view: NativeStickyNavbar, isTransparent: Boolean?) =
        view.setTransparentHeaderOnTop(isTransparent)

    @ReactProp(name = "isTransparentTextOnTop")
    fun setTitleTransparency(view: NativeStickyNavbar, isTransparent: Boolean?) =
        view.setTransparentTextOnTop(isTransparent)

    @ReactProp(name = "isTransparentIconsOnTop")
    fun setIconTransparency(view: NativeStickyNavbar, isTransparent: Boolean?) =
        view.setTransparentIconOnTop(isTransparent)

    /**
     * The prop's value is ignored: setting onBackPress to any value, even null, shows the back
     * arrow.
     */
    @ReactProp(name = "onBackPress")
    fun setBackArrow(view: NativeStickyNavbar, value: Boolean?) = view.setBackArrowEnabled()

    /**
     * A null rightIcon falls back to "search".
     */
    @ReactProp(name = "rightIcon")
    fun setRightIcon(view: NativeStickyNavbar, value: String?) = view.setRightIcon(value ?: NativeStickyNavbar.DEFAULT_RIGHT_ICON)

    /**
     * As with onBackPress, any value, including null, reapplies the current right icon.
     */
    @ReactProp(name = "onPressRight")
    fun setSearchIcon(view: NativeStickyNavbar, value: Boolean?) = view.setRightEnabled()

    /**
     * Keys must match the event names sent by NativeStickyNavbar.onReceiveNativeEvent; each maps
     * to the JS prop name it bubbles to.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
        return MapBuilder.builder<String, Any>()
            .put("Back", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBackPress")))
            .put("Search", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPressRight")))
            .build()
    }
}
