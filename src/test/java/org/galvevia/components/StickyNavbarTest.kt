/*
 * Checks the navbar through the bridge an app uses: props go in by their JavaScript names through
 * the view manager, and presses come out as events that HostBridge records. Each test gets its own
 * HostBridge, and tearDown closes it, which releases the static mock of Arguments. The header is
 * read by child index. Sizes are compared with the values the header had right after layout, not
 * with fixed numbers.
 */
package org.galvevia.components

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import org.galvevia.community.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickyNavbarTest {
    /**
     * Lazy, so a test that never touches the host still has one created here and closed in
     * tearDown.
     */
    private val host by lazy { HostBridge() }

    @After
    fun tearDown() = host.close()

    private fun button(navbar: NativeStickyNavbar, index: Int) = navbar.header().getChildAt(index) as LinearLayout

    private fun navbarWithScrollView(vararg props: Any?): Pair<ScrollView, LinearLayout> {
        val navbar = host.createNavbar(7, *props)
        return host.addScrollView(navbar) to navbar.header()
    }

    /** The header's height and top padding. */
    private fun LinearLayout.size() = layoutParams.height to paddingTop

    /**
     * The background alpha runs from 0 to 255 and the view alphas from 0 to 1. The children are
     * read in the order 1, 0, 2 so that the title and then both buttons line up with title, icons,
     * icons.
     */
    private fun assertAlphas(header: LinearLayout, background: Int, title: Float, icons: Float) {
        val parts = listOf(1, 0, 2).map { header.getChildAt(it).alpha }
        assertEquals(listOf(background, title, icons, icons), listOf(header.background.alpha) + parts)
    }

    /**
     * Expects exactly one event, sent to the navbar's tag, whose press value is the event name
     * plus "pressed" (Back gives "Back pressed"). It also expects the manager to export that name
     * as a bubbling event under the given prop.
     */
    private fun assertSentToJavaScript(targetTag: Int, eventName: String, prop: String) {
        val sent = host.events.single()
        assertEquals(targetTag to eventName, sent.targetTag to sent.eventName)
        assertEquals(mapOf("press" to "$eventName pressed"), sent.event?.toHashMap())
        val registration = mapOf("phasedRegistrationNames" to mapOf("bubbled" to prop))
        assertEquals(registration, host.manager.exportedCustomBubblingEventTypeConstants[eventName])
    }

    @Test
    fun packageRegistersTheNavbarWithItsHeader() {
        assertEquals("NativeStickyNavbar", host.manager.name)
        val navbar = host.createNavbar(7)
        assertTrue(button(navbar, 0).getChildAt(0) is ImageView)
        assertTrue(navbar.header().getChildAt(1) is TextView)
        assertTrue(button(navbar, 2).getChildAt(0) is ImageView)
    }

    @Test
    fun titlePropShowsInTheHeader() {
        assertEquals("Stories", (host.createNavbar(7, "title", "Stories").header().getChildAt(1) as TextView).text)
    }

    @Test
    fun backPressShowsTheArrowAndSendsBack() {
        // Without onBackPress the back button has no icon.
        assertNull(button(host.createNavbar(7), 0).icon())
        val back = button(host.createNavbar(8, "onBackPress", true), 0)
        assertEquals(R.drawable.back_arrow, shadowOf(back.icon()).createdFromResId)

        back.performClick()
        assertSentToJavaScript(8, "Back", "onBackPress")
    }

    @Test
    fun rightButtonShowsItsIconAndSendsSearch() {
        val search = button(host.createNavbar(7, "onPressRight", true), 2)
        assertEquals(R.drawable.search, shadowOf(search.icon()).createdFromResId)
        // rightIcon picks a drawable by its resource name. Setting the prop back to null returns
        // to the search default checked above.
        val navbar = host.createNavbar(8, "rightIcon", "back_arrow", "onPressRight", true)
        assertEquals(R.drawable.back_arrow, shadowOf(button(navbar, 2).icon()).createdFromResId)
        host.manager.updateProperties(navbar, ReactStylesDiffMap(JavaOnlyMap.of("rightIcon", null)))
        assertEquals(R.drawable.search, shadowOf(button(navbar, 2).icon()).createdFromResId)

        search.performClick()
        assertSentToJavaScript(7, "Search", "onPressRight")
    }

    @Test
    fun transparentOnTopHidesTheHeaderUntilTheChildScrolls() {
        val (scrollView, header) = navbarWithScrollView(
            "isTransparentOnTop", true, "isTransparentTextOnTop", true, "isTransparentIconsOnTop", true
        )
        assertAlphas(header, 0, 0f, 0f)

        // Half the top padding falls inside the fade, so the background should be partly opaque,
        // strictly between 0 and 255.
        scrollView.scrollTo(0, header.paddingTop / 2)
        assertTrue(header.background.alpha in 1..254)
        scrollView.scrollTo(0, 1000)
        assertEquals(255, header.background.alpha)
    }

    @Test
    fun eachTransparentFlagActsOnItsOwn() {
        // With isTransparentOnTop unset, the background stays at 255 while each other flag hides
        // only its own part.
        assertAlphas(host.createNavbar(7, "isTransparentTextOnTop", true).header(), 255, 0f, 1f)
        assertAlphas(host.createNavbar(8, "isTransparentIconsOnTop", true).header(), 255, 1f, 0f)
        val notTransparent = host.createNavbar(
            9, "isTransparentOnTop", false, "isTransparentTextOnTop", false, "isTransparentIconsOnTop", false
        )
        assertAlphas(notTransparent.header(), 255, 1f, 1f)
    }

    @Test
    fun scrollingCollapsesAndFadesTheHeaderAndTheTopRestoresIt() {
        val (scrollView, header) = navbarWithScrollView()
        // Right after layout the height is the full height, and the top padding is the value the
        // collapsed height is expected to reach.
        val (fullHeight, actionBarHeight) = header.size()

        // A scroll of y should shrink the height and the padding by y each, and the content alpha
        // follows the collapsible height left. With a full height of 200 and a padding of 56, y 20
        // gives 180 and 36, and the ratio is 124/144. Going from 20 down to 15 checks that the
        // header grows back.
        for (y in listOf(20, 15)) {
            scrollView.scrollTo(0, y)
            assertEquals(fullHeight - y to actionBarHeight - y, header.size())
            val ratio = (fullHeight - y - actionBarHeight).toFloat() / (fullHeight - actionBarHeight)
            assertAlphas(header, 255, ratio, ratio)
        }
        scrollView.scrollTo(0, 0)
        assertEquals(fullHeight to actionBarHeight, header.size())
        assertAlphas(header, 255, 1f, 1f)
    }

    @Test
    fun collapseStaysBetweenTheActionBarAndTheFullHeight() {
        val (scrollView, header) = navbarWithScrollView()
        val (fullHeight, actionBarHeight) = header.size()

        // Far past the collapse range, the height should stop at the initial padding and the
        // padding at 0. After scrolling to 1, the test expects the full size again.
        scrollView.scrollTo(0, 1000)
        assertEquals(actionBarHeight to 0, header.size())
        scrollView.scrollTo(0, 1)
        assertEquals(fullHeight to actionBarHeight, header.size())
    }
}
