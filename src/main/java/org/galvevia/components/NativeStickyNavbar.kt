/*
 * Builds a native collapsing header for a React Native screen and reports its button presses to
 * JavaScript. Construction creates a horizontal bar of three slots: back button, title and right
 * button. Every setter and the scroll handler find these slots by their fixed child index. On the
 * first layout the view hooks the scroll listener of its child at index 0. Each scroll step then
 * runs setHeaderProps, which shrinks or grows the bar between the action bar height and its full
 * height and fades the slots and background to match.
 */
package org.galvevia.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import kotlin.math.abs
import org.galvevia.community.R
import org.galvevia.util.PixelUtil

class NativeStickyNavbar(context: Context) : RelativeLayout(context) {
    private var header: LinearLayout? = null
    /**
     * Theme action bar size in pixels. It is both the header's top padding at full size and the
     * collapsed height floor.
     */
    private var actionBarHeight: Int = 0
    /**
     * Full header height, the same value given to the header's layout params at build time; the
     * scroll handler never grows the header past it.
     */
    private var maxHeight: Int = 0

    /**
     * Kept so the scroll handler can decide, on each scroll step, whether the background, title or
     * icons fade with the scroll position.
     */
    private var transparentHeaderOnTop: Boolean = false
    private var transparentTextOnTop: Boolean = false
    private var transparentIconsOnTop: Boolean = false
    /**
     * Guards onLayout so the scroll listener is attached only once, on the first layout pass.
     */
    private var hasSetScrollBehavior: Boolean = false

    /**
     * Drawable resource name for the right button, resolved by name in setRightEnabled.
     */
    private var rightIcon: String = DEFAULT_RIGHT_ICON

    companion object {
        const val DEFAULT_RIGHT_ICON = "search"
        private val DARK_BLUE = R.color.fontBase
        /**
         * Reads the theme's actionBarSize attribute and truncates it to whole pixels; yields 0
         * when the theme does not define it.
         */
        fun getActionBarHeight(context: Context): Int {
            val typedArray = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
            return typedArray.getDimension(0, 0f).toInt()
        }
    }

    init {
        buildUI(context)
    }

    // Header children: 0 = back button container, 1 = title, 2 = right button container
    private fun buildUI(context: Context) {
        // The header's height is the action bar height plus 36 dp, and its top padding of one
        // action bar height pushes the three slots into the lower 36 dp band.
        val newLayout = LinearLayout(context)
        actionBarHeight = getActionBarHeight(context)

        newLayout.orientation = LinearLayout.HORIZONTAL
        newLayout.gravity = 62
        newLayout.setPadding(0, actionBarHeight, 0, 0)
        newLayout.elevation = 12f

        newLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            actionBarHeight + PixelUtil.convertDpToPixel(36f, context)
        )
        // The transparency setters and the scroll handler fade this background drawable's alpha,
        // not the header view's, so the slots keep their own alpha.
        newLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))

        val backBtn = ImageView(context)
        backBtn.setColorFilter(context.getColor(DARK_BLUE))
        backBtn.contentDescription = "Back"
        backBtn.layoutParams = ViewGroup.LayoutParams(
            PixelUtil.convertDpToPixel(20f, context),
            PixelUtil.convertDpToPixel(20f, context)
        )

        val searchBtn = ImageView(context)
        searchBtn.setColorFilter(context.getColor(DARK_BLUE))
        searchBtn.contentDescription = "Search"
        searchBtn.layoutParams = ViewGroup.LayoutParams(
            PixelUtil.convertDpToPixel(20f, context),
            PixelUtil.convertDpToPixel(20f, context)
        )
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        title.setLines(1)
        title.setTextColor(context.getColor(DARK_BLUE))
        title.ellipsize = TextUtils.TruncateAt.END
        title.setTypeface(ResourcesCompat.getFont(context, R.font.understoodsans_semibold), Typeface.BOLD)
        title.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )


        // Both side slots take weight 1 while the title wraps its content between them, so the
        // side slots end up with equal widths and the title sits in the middle.
        val backLinear =
            LinearLayout(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f
                    )
                addView(backBtn)
                // Tapping anywhere in the slot, not only on the icon, sends the "Back" event.
                setOnClickListener { onReceiveNativeEvent("Back") }
                gravity = Gravity.START or Gravity.LEFT
                setPadding(
                    PixelUtil.convertDpToPixel(20f, context),
                    0,
                    PixelUtil.convertDpToPixel(20f, context),
                    0
                )
            }

        val searchLinear =
            LinearLayout(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1f
                    )
                addView(searchBtn)
                // Sends "Search" whatever icon rightIcon selects; the manager maps it to
                // onPressRight.
                setOnClickListener { onReceiveNativeEvent("Search") }
                gravity = Gravity.END or Gravity.RIGHT
                setPadding(
                    PixelUtil.convertDpToPixel(20f, context),
                    0,
                    PixelUtil.convertDpToPixel(20f, context),
                    0
                )
            }

        newLayout.addView(backLinear)
        newLayout.addView(title)
        newLayout.addView(searchLinear)
        header = newLayout
        // Same value as the layout height set above, captured as the expanded limit for scrolling.
        maxHeight = actionBarHeight + PixelUtil.convertDpToPixel(36f, context)
        addView(newLayout)
    }

    /**
     * The title lives at header index 1; a null title clears the text.
     */
    fun setTitle(title: String?) {
        header?.let {
            val child = it.getChildAt(1)
            if (child is TextView) {
                child.text = title
            }
        }
    }

    /**
     * Only the background's alpha changes here, so the slots stay visible; the scroll handler
     * overrides this alpha on every scroll step.
     */
    fun setTransparentHeaderOnTop(value: Boolean?) {
        transparentHeaderOnTop = value ?: false
        header?.background?.let {
            it.alpha = if (transparentHeaderOnTop) 0 else 255
        }
    }

    /**
     * Sets the title's alpha directly. While the scroll position is within the full header height,
     * the scroll handler keeps a zero alpha at zero, so a hidden title stays hidden until
     * scrolling passes that height.
     */
    fun setTransparentTextOnTop(value: Boolean?) {
        transparentTextOnTop = value ?: false
        header?.let { linearLayout ->
            val child = linearLayout.getChildAt(1)
            if (child is TextView) {
                child.alpha = if (transparentTextOnTop) 0f else 1f
            }
        }
    }

    /**
     * Hides or shows both side slots (indices 0 and 2) together; there is no separate flag for
     * each side.
     */
    fun setTransparentIconOnTop(value: Boolean?) {
        transparentIconsOnTop = value ?: false
        header?.let {
            it.getChildAt(0)?.alpha = if (transparentIconsOnTop) 0f else 1f
            it.getChildAt(2)?.alpha = if (transparentIconsOnTop) 0f else 1f
        }
    }

    /**
     * Stores the name and applies it at once, so a later rightIcon prop replaces the drawable
     * immediately.
     */
    fun setRightIcon(value: String) {
        rightIcon = value
        setRightEnabled()
    }

    /**
     * Shows the back arrow drawable in the left slot; until this is called, the left ImageView has
     * no image.
     */
    fun setBackArrowEnabled() {
        val linearLayout = header?.getChildAt(0)
        if (linearLayout is LinearLayout) {
            val imageView = linearLayout.getChildAt(0)
            if (imageView is ImageView) {
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.back_arrow, null)
                )
            }
        }
    }

    /**
     * Looks the drawable up by resource name in this app's package, so rightIcon must name an
     * existing drawable resource.
     */
    fun setRightEnabled() {
        val linearLayout = header?.getChildAt(2)
        if (linearLayout is LinearLayout) {
            val imageView = linearLayout.getChildAt(0)
            if (imageView is ImageView) {
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        resources.getIdentifier(rightIcon, "drawable", context.packageName),
                        null
                    )
                )
            }
        }
    }

    /**
     * Sends the event to JavaScript through RCTEventEmitter against this view's id. buttonName
     * doubles as the event name, so it must match a key exported by StickyNavbarManager. The
     * payload has one field, for example press = "Back pressed".
     */
    private fun onReceiveNativeEvent(buttonName: String) {
        val event: WritableMap = Arguments.createMap()
        event.putString("press", "$buttonName pressed")
        val reactContext = context as ReactContext
        reactContext
            .getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(getId(), buttonName, event)
    }

    /**
     * Runs on each scroll step. isScrollUp is true when scrollY decreased and isTop when scrollY
     * is below 1; change is the absolute scroll delta in pixels and newY the new scroll position.
     */
    private fun setHeaderProps(isScrollUp: Boolean, isTop: Boolean, change: Int, newY: Int) {
        val header = header ?: return
        var headerLayoutHeight = header.layoutParams.height

        val title = header.getChildAt(1)
        if (title !is TextView) return

        val backLinear = header.getChildAt(0)
        if (backLinear !is LinearLayout) return

        val searchLinear = header.getChildAt(2)
        if (searchLinear !is LinearLayout) return

        // Height moves by the scroll delta, clamped to actionBarHeight..maxHeight, and snaps to
        // maxHeight at the top. Example with actionBarHeight 100 and maxHeight 150: from 150,
        // scrolling down 30 gives 120. Another 30 down hits the floor at 100. Scrolling up 20 then
        // gives 120.
        headerLayoutHeight =
            if (isTop) maxHeight
            else if (isScrollUp) maxHeight.coerceAtMost(headerLayoutHeight + change)
            else actionBarHeight.coerceAtLeast(headerLayoutHeight - change)
        // Fraction of the collapsible band still shown. With the numbers above, height 120 gives
        // (120-100)/(150-100) = 0.4, used as the slots' alpha.
        val defaultRatio =
            if (isTop) 1f
            else (headerLayoutHeight - actionBarHeight).toFloat() / (maxHeight - actionBarHeight)

        // Padding follows the same delta, clamped to 0..actionBarHeight, and its band is wider
        // than the height band. From 100 padding, scrolling down 30 gives 70, while height hits
        // its floor after 50, so padding keeps shrinking to 0 after height stops.
        val headerPaddingTop =
            if (isTop) actionBarHeight
            else if (isScrollUp) actionBarHeight.coerceAtMost(header.paddingTop + change)
            else 0.coerceAtLeast(header.paddingTop - change)

        // Resets the background to opaque on each step; the transparent branch below lowers it
        // again when needed.
        header.background.alpha = 255

        header.setPadding(0, headerPaddingTop, 0, 0)
        header.layoutParams.height = headerLayoutHeight

        // The transparency flags apply only while the scroll position is inside the full header
        // height; beyond it every part follows defaultRatio.
        if (transparentHeaderOnTop && newY < maxHeight) {
            // Background alpha tracks scroll over one action bar height. With actionBarHeight 100,
            // newY 40 gives ratio 0.4 and alpha 102; at the top the ratio is 0, so the background
            // is fully clear.
            val ratio = if (isTop) 0f else (newY.toFloat() / actionBarHeight).coerceAtMost(1f)

            header.background.alpha = (255 * ratio).toInt()
            // A flagged part never gets brighter than defaultRatio, and once its alpha is 0 it
            // stays 0 here. Because the ratio is 0 at the top, returning there hides it, and only
            // scrolling to maxHeight or beyond (the else branch) shows it again.
            title.alpha =
                if (!transparentTextOnTop) defaultRatio
                else if (title.alpha == 0f) 0f else ratio.coerceAtMost(defaultRatio)
            searchLinear.alpha =
                if (!transparentIconsOnTop) defaultRatio
                else if (searchLinear.alpha == 0f) 0f else ratio.coerceAtMost(defaultRatio)
            backLinear.alpha =
                if (!transparentIconsOnTop) defaultRatio
                else if (backLinear.alpha == 0f) 0f else ratio.coerceAtMost(defaultRatio)
        } else {
            searchLinear.alpha = defaultRatio
            backLinear.alpha = defaultRatio
            title.alpha = defaultRatio
        }

        // requestLayout marks the header dirty, and the explicit measure and layout of the parent
        // below apply the new height and padding within this scroll callback.
        header.requestLayout()
        refreshViewChildrenLayout(header.parent as View)
    }

    /**
     * The listener goes on whichever view is at index 0 at the first layout; the flag keeps later
     * layouts from replacing it.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!hasSetScrollBehavior) {

            val scrollView = getChildAt(0)

            scrollView.setOnScrollChangeListener {
              _: View, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
                setHeaderProps(scrollY < oldScrollY, scrollY < 1, abs(oldScrollY - scrollY), scrollY)
            }

            hasSetScrollBehavior = true
        }

        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Re-measures the parent at exactly its current measured size and lays it out at its current
     * bounds, forcing a layout pass of its children straight away.
     */
    private fun refreshViewChildrenLayout(parent: View) {
        parent.measure(
            MeasureSpec.makeMeasureSpec(parent.measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(parent.measuredHeight, MeasureSpec.EXACTLY)
        )
        parent.layout(parent.left, parent.top, parent.right, parent.bottom)
    }
}
