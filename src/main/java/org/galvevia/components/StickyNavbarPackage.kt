/*
 * Makes the sticky navbar available to React Native. It registers no native modules and exactly
 * one view manager, StickyNavbarManager.
 */
package org.galvevia.components

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class StickyNavbarPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // The list is built on each call, so every call returns a new manager.
        return listOf(StickyNavbarManager())
    }
}
