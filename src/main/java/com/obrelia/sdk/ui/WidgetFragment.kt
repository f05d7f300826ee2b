/*
 * Builds a screen of SDK widgets inside a fragment and keeps its scrolling content clear of the
 * system bars, the bottom privacy bar and the on-screen keyboard. It shows either one widget named
 * by a "WIDGET_ID" argument or all widgets of the main screen configuration, arranged by group.
 * onCreateView inflates the layout once and hands back the same view later, and onViewCreated uses
 * hasPrevView to skip rebuilding widgets when the kept view returns. setupImeHandling registers
 * several listeners that all set the scroll view's bottom padding to the system-bar inset plus the
 * bottom-bar height plus the keyboard height, and set the bar's margin to its base value plus the
 * keyboard height. showWidget makes each DisplayWidget either a tappable list row that navigates
 * with its id, or a provider-built widget view initialized from its WidgetConfiguration.
 */
package com.obrelia.sdk.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.obrelia.sdk.R
import com.obrelia.sdk.di.inject
import com.obrelia.sdk.model.DisplayType
import com.obrelia.sdk.model.DisplayWidget
import com.obrelia.sdk.model.DisplayWidgetGroup
import com.obrelia.sdk.model.MainScreenConfiguration
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.singleton.WidgetProvider
import com.pridalia.cpservicelog.CPServiceLogger

class WidgetFragment : Fragment() {

    val configurationManager: ConfigurationManager by inject()
    val widgetProvider: WidgetProvider by inject()
    /**
     * Root view kept across onDestroyView and onCreateView, so widgets already added to it are not
     * built again; it is only assigned while null.
     */
    private var myView: View? = null
    /**
     * True when onCreateView returned the kept view instead of inflating a new one; onViewCreated
     * reads it to decide whether to build widgets.
     */
    private var hasPrevView: Boolean = false
    /**
     * Kept so the listener can be removed before a new one is added, leaving at most one
     * registered by this fragment.
     */
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    private var bottomBarLayoutListener: View.OnLayoutChangeListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Reuse is assumed first and only cleared when a fresh inflate happens just below.
        hasPrevView = true
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_base, container, false)
            hasPrevView = false
        }
        return myView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainScreenConfiguration = configurationManager.mainScreenConfiguration
        // On reuse the widgets are already in the view, so only the activity title and keyboard
        // handling are set again.
        if (hasPrevView) {
            val title = (mainScreenConfiguration?.label ?: (myView as View).findViewById<AppTextView>(R.id.title)?.text).toString()
            (activity as SDKActivity).title = title
            setupImeHandling()
            return
        }

        (activity as SDKActivity).title = mainScreenConfiguration?.label
        // With no main screen configuration nothing is built, but keyboard handling is still set
        // up below.
        configurationManager.mainScreenConfiguration?.let { mainScreenConfiguration ->
            arguments?.let {
                // This is the key that list rows put in their navigation bundle in showWidget.
                val widgetID = it.getString("WIDGET_ID")
                if(widgetID != null) {
                    // A widget opened by id has no group and is always shown full screen, so its
                    // configuration is looked up by id alone in the widgets map.
                    showWidget(
                        null,
                        view.findViewById(R.id.widgetContainer),
                        mainScreenConfiguration,
                        DisplayWidget(id = widgetID),
                        DisplayType.FullScreen
                    )
                    if(widgetID == null) {
                        showDisplayWidgetsForMainScreen(mainScreenConfiguration)
                    }
                } else {
                    showDisplayWidgetsForMainScreen(mainScreenConfiguration)
                }
            } ?: run {
                // No arguments at all means the whole main screen is shown.
                showDisplayWidgetsForMainScreen(mainScreenConfiguration)
            }
        }

        setupImeHandling()
    }

    /**
     * Returns early when no root view exists. The bar's base margin is read once, before any
     * listener adds the keyboard height to it, so later updates compute base plus keyboard height
     * rather than adding the keyboard again on top of an earlier value.
     */
    private fun setupImeHandling() {
        val root = myView ?: return
        val scrollView = root.findViewById<ScrollView>(R.id.parentScrollView)
        val bottomBar = root.findViewById<View>(R.id.privacyPolicyParentView)

        val baseBottomMargin =
            (bottomBar.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

        // Re-apply base insets on every insets dispatch
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            applyBaseInsets(root, bottomBar, scrollView, baseBottomMargin)

            // If IME is visible during apply, ensure caret/field is visible
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                // Space is measured when the posted scroll runs, not now. Example: system bars 48,
                // bottom bar 120, keyboard 800 gives 968 pixels kept clear under the focused
                // field.
                bringIntoViewNextFrame(scrollView) {
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                    val ime = imeInset(insets)
                    val barHeight = measuredHeightSafe(bottomBar)
                    (bars + barHeight + ime)
                }
            }
            // Returned unconsumed, so dispatch goes on to child views.
            insets
        }

        // Layout changes of the bottom bar (paddingTop/Bottom, content height)
        bottomBarLayoutListener?.let { bottomBar.removeOnLayoutChangeListener(it) }
        // The bar's measured height is part of the padding, so any change to its bounds recomputes
        // padding and margin.
        val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            applyBaseInsets(root, bottomBar, scrollView, baseBottomMargin)
        }
        bottomBar.addOnLayoutChangeListener(layoutListener)
        bottomBarLayoutListener = layoutListener

        // Insets animation (smooth IME)
        val imeAnimationCallback = object : WindowInsetsAnimationCompat.Callback(
            WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
        ) {
            // Runs once per animation frame, so the bar's margin and the scroll padding follow the
            // keyboard as it slides. Example: base margin 16 with keyboard at 400 gives margin
            // 416.
            override fun onProgress(
                insets: WindowInsetsCompat,
                runningAnimations: List<WindowInsetsAnimationCompat>
            ): WindowInsetsCompat {
                val bottomSystem = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                val ime = imeInset(insets)
                val barHeight = measuredHeightSafe(bottomBar)

                // bottom bar stays above IME
                bottomBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    bottomMargin = baseBottomMargin + ime
                }

                // reserve space for system bars + bottom bar + IME
                val padBottom = bottomSystem + barHeight + ime
                updatePadding(scrollView, bottom = padBottom)

                // The value is already known, so the provider just returns it.
                bringIntoViewNextFrame(scrollView) { padBottom }
                return insets
            }

            // Reads the root's current insets for the settled state; when the view is detached
            // there are none and nothing changes.
            override fun onEnd(animation: WindowInsetsAnimationCompat) {
                // snap to final state after animation
                currentInsets(root)?.let {
                    val bottomSystem = it.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                    val ime = imeInset(it)
                    val barHeight = measuredHeightSafe(bottomBar)

                    bottomBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        bottomMargin = baseBottomMargin + ime
                    }
                    val padBottom = bottomSystem + barHeight + ime
                    updatePadding(scrollView, bottom = padBottom)
                    bringIntoViewNextFrame(scrollView) { padBottom }
                }
            }
        }
        // The same callback on root and scroll view; when both get one animation, both compute the
        // same values.
        ViewCompat.setWindowInsetsAnimationCallback(root, imeAnimationCallback)
        ViewCompat.setWindowInsetsAnimationCallback(scrollView, imeAnimationCallback)

        // Auto-scroll when focus changes
        focusChangeListener?.let {
            scrollView.viewTreeObserver.removeOnGlobalFocusChangeListener(it)
        }
        // The provider runs at scroll time, so it uses insets that hold when focus moves; missing
        // insets count as 0 for bars and keyboard.
        focusChangeListener = autoScrollOnFocus(scrollView) {
            val insets = currentInsets(root)
            val bars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())?.bottom ?: 0
            val ime = insets?.let { imeInset(it) } ?: 0
            val barHeight = measuredHeightSafe(bottomBar)
            bars + barHeight + ime
        }

        // initial padding
        applyBaseInsets(root, bottomBar, scrollView, baseBottomMargin)
        // Asks for a fresh insets dispatch so the listener above runs with real insets.
        ViewCompat.requestApplyInsets(root)
    }

    private fun applyBaseInsets(
        root: View,
        bottomBar: View,
        scrollView: ScrollView,
        baseMargin: Int
    ) {
        // Before the view is attached there are no root insets, so nothing is changed; the
        // listeners above apply values later.
        val insets = currentInsets(root) ?: return
        val bottomSystem = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        val barHeight = measuredHeightSafe(bottomBar)
        val ime = imeInset(insets)
        // Padding and margin include the current IME height, which is 0 when it is hidden.
        updatePadding(scrollView, bottom = bottomSystem + barHeight + ime)
        bottomBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = baseMargin + ime
        }
    }

    /**
     * IME inset height (0 if hidden).
     */
    private fun imeInset(insets: WindowInsetsCompat): Int =
        if (insets.isVisible(WindowInsetsCompat.Type.ime()))
            /**
             * The bottom ime inset is used only while the keyboard is reported visible; otherwise
             * the result is 0.
             */
            insets.getInsets(WindowInsetsCompat.Type.ime()).bottom else 0

    /**
     * Current root insets (or null if not yet attached).
     */
    private fun currentInsets(view: View): WindowInsetsCompat? =
        ViewCompat.getRootWindowInsets(view)

    /**
     * postOnAnimation defers the scroll to the next frame, after padding changed in this pass has
     * been laid out; the provider is called only then.
     */
    private fun bringIntoViewNextFrame(
        scrollView: ScrollView,
        extraBottomSpaceProvider: () -> Int
    ) {
        scrollView.postOnAnimation {
            bringFocusedChildIntoView(scrollView, extraBottomSpaceProvider())
        }
    }

    /**
     * Auto-scroll the focused child of the ScrollView into view whenever focus changes.
     */
    private fun autoScrollOnFocus(
        scrollView: ScrollView,
        extraBottomSpaceProvider: () -> Int
    ): ViewTreeObserver.OnGlobalFocusChangeListener {
        // The new focus target is not used; bringFocusedChildIntoView looks the focused view up
        // again when the post runs.
        val listener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            bringIntoViewNextFrame(scrollView, extraBottomSpaceProvider)
        }
        scrollView.viewTreeObserver.addOnGlobalFocusChangeListener(listener)
        return listener
    }

    /**
     * Smoothly scroll so the currently focused child is fully visible above the keyboard.
     */
    private fun bringFocusedChildIntoView(scrollView: ScrollView, extraBottomSpace: Int) {
        // With no focused descendant there is nothing to scroll to.
        val focused = scrollView.findFocus() ?: return
        val rect = Rect()
        focused.getDrawingRect(rect)
        // Turns the focused view's own bounds into the scroll view's content coordinates so they
        // compare directly with scrollY.
        scrollView.offsetDescendantRectToMyCoords(focused, rect)

        val viewportTop = scrollView.scrollY
        // Example: scrollY 200, height 1600, reserved 968 gives a visible bottom of 832; a field
        // ending at 1000 scrolls down by 168.
        val viewportBottom = scrollView.scrollY + scrollView.height - extraBottomSpace

        when {
            rect.bottom > viewportBottom -> {
                val delta = rect.bottom - viewportBottom
                scrollView.smoothScrollBy(0, delta)
            }
            // The bottom case is checked first, so a field taller than the visible area is aligned
            // by its bottom edge.
            rect.top < viewportTop -> {
                scrollView.smoothScrollTo(0, rect.top)
            }
        }
    }

    /**
     * Safe measured height for a view including its vertical margins (0 if not visible).
     */
    private fun measuredHeightSafe(view: View): Int {
        // A hidden or gone view reserves no space. Since full-screen and expanded widgets hide the
        // privacy bar, the padding then covers only system bars and keyboard.
        if (view.visibility != View.VISIBLE) return 0
        val params = (view.layoutParams as? ViewGroup.MarginLayoutParams)
        // A view not yet measured is measured at its current width (0 if not laid out) and
        // unbounded height, which gives its content height.
        if (view.measuredHeight <= 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(view.width.coerceAtLeast(0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        }
        val top = params?.topMargin ?: 0
        val bottom = params?.bottomMargin ?: 0
        // Example: measured 120 with top margin 8 and bottom margin 16 returns 144.
        return view.measuredHeight + top + bottom
    }

    /**
     * Only the sides passed in change; the rest keep the view's current padding.
     */
    private fun updatePadding(
        view: View,
        left: Int = view.paddingLeft,
        top: Int = view.paddingTop,
        right: Int = view.paddingRight,
        bottom: Int = view.paddingBottom
    ) {
        view.setPadding(left, top, right, bottom)
    }

    /**
     * The focus listener sits on the scroll view's tree observer and is removed here; myView
     * itself is kept for reuse.
     */
    override fun onDestroyView() {
        myView?.findViewById<ScrollView>(R.id.parentScrollView)?.let { scroll ->
            focusChangeListener?.let { listener ->
                scroll.viewTreeObserver?.removeOnGlobalFocusChangeListener(listener)
            }
        }
        focusChangeListener = null
        super.onDestroyView()
    }

    private fun showDisplayWidgetsForMainScreen(mainScreenConfiguration: MainScreenConfiguration) {
        // Exactly one group puts its widgets straight into widgetContainer with no group header.
        // Zero or several groups, or one group whose widgets list is null, take the branch below,
        // which inflates a field-group layout per group.
        val singleGroup = mainScreenConfiguration.displayWidgetGroups.takeIf { it.size == 1 }?.get(0)
        singleGroup?.widgets?.forEach { widget ->
            showWidget(
                mainScreenConfiguration.displayWidgetGroups[0],
                myView!!.findViewById(R.id.widgetContainer),
                mainScreenConfiguration,
                widget,
                widget.displayType ?: DisplayType.FullScreen
            )
        } ?: run {
            mainScreenConfiguration.displayWidgetGroups.forEach { displayWidgetGroup ->
                val fieldGroupView = layoutInflater.inflate(
                    R.layout.layout_field_group,
                    myView?.findViewById<LinearLayout>(R.id.widgetContainer),
                    false
                )
                val labelTextView =
                    fieldGroupView.findViewById<AppTextView>(R.id.labelTextView)
                // The group label is shown as HTML only when non-empty; otherwise the label view
                // is gone.
                if (!displayWidgetGroup.label.isNullOrEmpty()) {
                    labelTextView?.setHtmlText(displayWidgetGroup.label)
                    labelTextView?.visibility = View.VISIBLE
                } else {
                    labelTextView?.visibility = View.GONE
                }
                displayWidgetGroup.widgets?.forEach { displayWidget ->
                    showWidget(
                        displayWidgetGroup,
                        fieldGroupView.findViewById(R.id.fieldGroupContainer),
                        mainScreenConfiguration,
                        displayWidget,
                        displayWidget.displayType ?: DisplayType.FullScreen
                    )
                }
                myView?.findViewById<LinearLayout>(R.id.widgetContainer)
                    ?.addView(fieldGroupView)
            }
        }
    }

    /**
     * Adds one widget to viewGroup, shaped by displayType.
     */
    private fun showWidget(
        displayWidgetGroups: DisplayWidgetGroup? = null,
        viewGroup: ViewGroup,
        mainScreenConfiguration: MainScreenConfiguration,
        displayWidget: DisplayWidget,
        displayType: DisplayType
    ) {
        when (displayType) {
            DisplayType.List -> {
                val widgetListView = layoutInflater.inflate(
                    R.layout.layout_widget_list_stub,
                    viewGroup,
                    false
                )
                // Example key: group "g1" and widget "w1" give "g1.w1.label"; with no group the id
                // part prints as null, giving "null.w1.label".
                val labelKey =
                    "${displayWidgetGroups?.id}.${displayWidget.id}.label"
                // Only the first localized resource set is consulted; a missing string gives ""
                // and the row falls back to the widget's own label.
                val label =
                    mainScreenConfiguration.localizedResources?.takeIf { it.isNotEmpty() }
                        ?.get(0)?.strings?.get(labelKey) ?: ""
                widgetListView.findViewById<AppTextView>(R.id.listItemLabel)
                    ?.setHtmlText(
                        label.ifEmpty {
                            displayWidget.label.toString()
                        }
                    )
                val subLabelKey =
                    "${displayWidgetGroups?.id}.${displayWidget.id}.subLabel"
                val subLabel =
                    mainScreenConfiguration.localizedResources?.takeIf { it.isNotEmpty() }
                        ?.get(0)?.strings?.get(subLabelKey) ?: ""
                widgetListView.findViewById<AppTextView>(R.id.listItemSubLabel)
                    ?.setHtmlText(subLabel)
                val clickableLayout =
                    widgetListView.findViewById<LinearLayout>(R.id.listItemClickableLayout)
                clickableLayout?.tag = displayWidget.id
                // Uses the widget's own label and adds the sub-label on a new line only when one
                // exists.
                var contentDescription =
                    getString(R.string.content_des_select) + " " + displayWidget.label
                if (subLabel.isNotEmpty()) {
                    contentDescription += "\n" + subLabel
                }
                clickableLayout?.contentDescription = contentDescription
                // A tap navigates to singleWidgetFragment with the widget id under "WIDGET_ID".
                clickableLayout?.setOnClickListener(
                    Navigation.createNavigateOnClickListener(
                        R.id.singleWidgetFragment,
                        Bundle().apply {
                            putString("WIDGET_ID", displayWidget.id)
                        }
                    )
                )
                viewGroup.addView(widgetListView)
                // Each list row with a configuration sets up the same single privacy button, so
                // the last such row's configuration is the one left in place.
                mainScreenConfiguration.widgets[displayWidget.id]?.let { widgetConfiguration ->
                    myView?.findViewById<AppButton>(R.id.privacyPolicyButtonInList)
                        ?.setupPrivacyPolicy(requireActivity(), widgetConfiguration)
                }
            }

            // Widgets whose type the configuration does not list, or calls made when the activity
            // is not an SDKActivity, add no view, but the privacy views are still hidden.
            DisplayType.FullScreen, DisplayType.Expanded -> {
                val widgetConfiguration =
                    mainScreenConfiguration.widgets[displayWidget.id]
                widgetConfiguration?.let { currentWidgetConfiguration ->
                    (activity as? SDKActivity)?.let { sdkActivity ->
                        val view = widgetProvider.getWidget(
                            widgetConfiguration.type,
                            sdkActivity
                        )
                        // Full-screen widgets fill the width with weight 1 and get logging;
                        // expanded widgets keep the container's default layout params.
                        if (displayType == DisplayType.FullScreen) {
                            viewGroup.addView(
                                view,
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    1f
                                )
                            )
                            addLogger(view, currentWidgetConfiguration)
                        } else {
                            viewGroup.addView(view)
                        }
                        // Only widget views that are BaseWidgetView receive their configuration.
                        val widgetView = view as? BaseWidgetView
                        widgetView?.initializeFromConfiguration(currentWidgetConfiguration)
                    }
                }
                // Any full-screen or expanded widget hides both the privacy bar and the list
                // privacy button.
                myView?.findViewById<LinearLayout>(R.id.privacyPolicyParentView)
                    ?.setVisibility(View.GONE)
                myView?.findViewById<AppButton>(R.id.privacyPolicyButtonInList)
                    ?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Sets an unhandled-exception label on BaseWidgetView widgets and writes one launch entry to
     * CPServiceLogger.
     */
    private fun addLogger(view: View, widgetConfiguration: WidgetConfiguration) {
        (view as? BaseWidgetView)?.apply {
            uncaughtExceptionHandler(widgetConfiguration.type + " - Unhandled Exception")
        }
        var logTitle = widgetConfiguration.type
        // The use case is added only when the navigation map is non-empty and its "usecase" value
        // is non-empty. Example: type "Form" with use case "login" logs "Form - login - Launched".
        val useCase = widgetConfiguration.navigationMap?.takeIf { it.isNotEmpty() }
            ?.get("usecase")
            ?.takeIf { it.isNotEmpty() }
        if (useCase != null) {
            logTitle += " - $useCase"
        }
        CPServiceLogger.i(
            widgetConfiguration.type + " launched",
            widgetConfiguration.type + " launched",
            "$logTitle - Launched"
        )
    }
}
