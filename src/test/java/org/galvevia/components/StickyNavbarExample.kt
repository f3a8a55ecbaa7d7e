/*
 * Runs the navbar the way an app would and prints what the header shows after each step; it
 * asserts nothing. It creates a navbar with all three transparent flags set and attaches a tall
 * scroll view. It then scrolls a little, then far, then back to the top. Finally it presses the
 * back and right buttons and prints the last event JavaScript received for each.
 */
package org.galvevia.components

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The navbar as a React Native app runs it, with HostBridge in the part of the native bridge and
 * JavaScript: `mvn test -Dtest=StickyNavbarExample` prints what it shows after each step.
 */
@RunWith(RobolectricTestRunner::class)
class StickyNavbarExample {

    @Test
    fun run() = HostBridge().use { host ->
        val navbar = host.createNavbar(
            42, "title", "Stories", "onBackPress", true, "rightIcon", "search", "onPressRight", true,
            "isTransparentOnTop", true, "isTransparentTextOnTop", true, "isTransparentIconsOnTop", true
        )
        // Scrolling only moves content once the navbar has a size, and addScrollView measures and
        // lays it out at 1080 by 1920.
        val scrollView = host.addScrollView(navbar)
        show("created", navbar)
        for ((step, y) in listOf("scrolled down a little" to 30, "scrolled down far" to 2000, "scrolled back to the top" to 0)) {
            scrollView.scrollTo(0, y)
            show(step, navbar)
        }
        // The indices follow the header's child order: back button at 0, title at 1, right button
        // at 2.
        for ((button, index) in listOf("back" to 0, "right" to 2)) {
            navbar.header().getChildAt(index).performClick()
            println("pressed $button, JavaScript receives ${host.events.last()}")
        }
    }

    private fun show(step: String, navbar: NativeStickyNavbar) {
        val header = navbar.header()
        val back = header.getChildAt(0) as LinearLayout
        val title = header.getChildAt(1) as TextView
        val right = header.getChildAt(2) as LinearLayout
        println(
            "$step: title \"${title.text}\", back icon ${back.icon() != null}, right icon ${right.icon() != null}, " +
                "header height ${header.layoutParams.height}, top padding ${header.paddingTop}, " +
                "background alpha ${header.background.alpha}, alphas: back ${back.alpha}, title ${title.alpha}, right ${right.alpha}"
        )
    }
}
