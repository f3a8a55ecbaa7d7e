package org.galvevia.components

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickyNavbarTest {
    private lateinit var host: HostBridge

    @Before
    fun setUp() {
        host = HostBridge()
    }

    @After
    fun tearDown() = host.close()

    private fun NativeStickyNavbar.header() = getChildAt(childCount - 1) as LinearLayout

    @Test
    fun packageRegistersTheNavbarWithItsHeader() {
        assertEquals("NativeStickyNavbar", host.manager.name)
        val header = host.createNavbar(7).header()
        assertEquals(3, header.childCount)
        assertTrue((header.getChildAt(0) as LinearLayout).getChildAt(0) is ImageView)
        assertTrue(header.getChildAt(1) is TextView)
        assertTrue((header.getChildAt(2) as LinearLayout).getChildAt(0) is ImageView)
    }
}
