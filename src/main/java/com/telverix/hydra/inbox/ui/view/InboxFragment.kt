/*
 * Shows the user's inbox messages in a list with a toolbar, an empty-state label, swipe-to-delete
 * and a clear-all confirmation dialog. onCreate gets the InboxViewModel and registers
 * PushMessageListener with the push API. onCreateView then inflates the layout and picks a locale:
 * the configured one, else the device's first locale, else the JVM default. That locale sets the
 * layout direction; the toolbar and adapter are built, messages and the unread count are
 * requested, and observation starts. LiveData from the view model drives onMessagesReceived and
 * the unread label, and each push notification triggers a fresh load. Visible text comes from
 * configured localization strings when present, otherwise from string resources or English
 * literals.
 */
package com.telverix.hydra.inbox.ui.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.core.HydraInboxCoreApi
import com.telverix.hydra.inbox.core.model.InboxMessage
import com.telverix.hydra.inbox.ui.R
import com.telverix.hydra.inbox.ui.listView.InboxAdapter
import com.telverix.hydra.inbox.ui.setVisibilityGone
import com.telverix.hydra.inbox.ui.setVisibilityVisible
import com.telverix.hydra.inbox.ui.utils.NotificationCenterLayoutDirectionManager
import com.telverix.hydra.inbox.ui.viewmodel.InboxViewModel
import com.telverix.hydra.inbox.ui.viewmodel.PushMessageListener
import com.telverix.hydra.pushbase.HydraPushApi
import com.google.android.material.appbar.AppBarLayout
import java.util.Locale

class InboxFragment : Fragment() {

    lateinit var inboxRecyclerView: RecyclerView
    lateinit var inboxEmptyTextView: TextView
    private val tag = "InboxFragment"
    /**
     * Assigned in onCreate, so it exists before onCreateView and every click, swipe and dialog
     * callback that uses it.
     */
    internal lateinit var viewModel: InboxViewModel
    /**
     * Assigned together with unreadNotificationsTextView in setUpToolbar, which onCreateView calls
     * before any observer that touches either view is registered.
     */
    lateinit var clearAllButton: TextView
    lateinit var unreadNotificationsTextView: TextView
    lateinit var adapter: InboxAdapter
    private val layoutDirectionManager = NotificationCenterLayoutDirectionManager()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as owner scopes the view model to this fragment, so it survives
        // view recreation but not removal of the fragment.
        viewModel = ViewModelProvider(this).get(InboxViewModel::class.java)
        // PushMessageListener is a shared object whose notificationReceived LiveData is observed
        // in observeInboxMessages to trigger reloads.
        HydraPushApi.getInstance().registerPushNotificationListener(PushMessageListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.hydra_inbox_fragment, container, false)

        // An exception anywhere in this setup is only logged, and the inflated view is still
        // returned as it is.
        try {
            // Get locale from config first, it will be used throughout the method
            val configLocale = HydraAPI.defaultConfig?.notificationCenterConfig?.locale
            // Example: with no configured locale and device locales [ar-EG, en-US], ar-EG is used;
            // if the device list is empty, Locale.getDefault() is used instead.
            val locale = configLocale ?: run {
                // Works on a copy of the resource configuration, so the fragment's own
                // configuration is only read, not changed.
                val config = Configuration(requireContext().getResources().getConfiguration())
                if (!config.locales.isEmpty) {
                    config.locales.get(0)
                } else {
                    Locale.getDefault()
                }
            }

            Logger.v("InboxFragment.onCreateView() - Config locale: ${configLocale?.language}_${configLocale?.country}")
            Logger.v("InboxFragment.onCreateView() - Using locale: ${locale.language}_${locale.country}, DisplayName: ${locale.displayName}")
            
            // Apply layout direction for RTL languages
            val layoutDirection = layoutDirectionManager.getLayoutDirectionForLocale(locale)
            // Used only for the log text; any value other than LAYOUT_DIRECTION_RTL is logged as
            // LTR.
            val directionStr = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) "RTL" else "LTR"
            Logger.v("InboxFragment.onCreateView() - Setting layout direction: $directionStr ($layoutDirection)")
            
            // Apply RTL layout direction to the root view
            view.layoutDirection = layoutDirection
            Logger.v("InboxFragment.onCreateView() - Root view layoutDirection set to: ${view.layoutDirection}")
            
            inboxEmptyTextView = view.findViewById(R.id.inboxEmpty)
            inboxRecyclerView = view.findViewById(R.id.inboxRecyclerView)
            
            // Apply RTL layout direction to RecyclerView
            inboxRecyclerView.layoutDirection = layoutDirection
            Logger.v("InboxFragment.onCreateView() - RecyclerView layoutDirection set to: ${inboxRecyclerView.layoutDirection}")

            // Apply RTL to AppBarLayout
            val appBarLayout = view.findViewById<AppBarLayout>(R.id.appBarLayout)
            // The safe call treats the app bar as optional, so a layout without it skips this
            // step.
            appBarLayout?.layoutDirection = layoutDirection
            Logger.v("InboxFragment.onCreateView() - AppBarLayout layoutDirection set to: ${appBarLayout?.layoutDirection}")
            
            // Use empty inbox text from config strings if available, otherwise use default resource
            val config = HydraAPI.defaultConfig
            // The Int overload is picked here, so a missing config string falls back to the string
            // resource.
            inboxEmptyTextView.text = getLocalizedString(
                config?.notificationCenterConfig?.localizationStrings?.emptyInboxText,
                R.string.inbox_empty_box_text
            )

            // Must run before observeInboxMessages, because the unread-count observer and
            // onMessagesReceived write to views that setUpToolbar assigns.
            setUpToolbar(view)

            // The click position is ignored; only the message is passed on for click tracking.
            adapter = InboxAdapter(requireContext()) { position, message ->
                viewModel.trackMessageClick(requireContext(), message)
            }

            inboxRecyclerView.adapter = adapter
            val itemDecoration =
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // When the context or drawable is null, setDrawable is skipped and
            // DividerItemDecoration keeps its default divider.
            val dividerDrawable =
                context?.let { ContextCompat.getDrawable(it, R.drawable.inbox_divider) }

            dividerDrawable?.let { itemDecoration.setDrawable(it) }
            inboxRecyclerView.addItemDecoration(itemDecoration)

            // Loading is requested before observing; LiveData still hands its latest value to an
            // observer that registers afterwards.
            viewModel.loadInboxMessages(requireContext())
            viewModel.getUnreadCount(requireContext())
            observeInboxMessages()
        } catch (e: Exception) {
            Logger.v("onCreateView() : $e")
        }

        return view
    }

    private fun observeInboxMessages() {
        // Observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed, even while the fragment lives on.
        PushMessageListener.notificationReceived.observe(viewLifecycleOwner, Observer {
            viewModel.loadInboxMessages(requireContext())
            viewModel.getUnreadCount(requireContext())
        })

        viewModel.inboxMessages.observe(viewLifecycleOwner, Observer {
            onMessagesReceived(it)
        })
        viewModel.unreadCount.observe(viewLifecycleOwner, Observer {
            // An unread count of 3 is shown as "(3)".
            unreadNotificationsTextView.text = "($it)"
        })

    }

    fun onMessagesReceived(messages: List<InboxMessage>?) {
        try {
            // A null list and an empty list both show the empty-state label and hide the list and
            // the clear-all button.
            if (messages.isNullOrEmpty()) {
                setVisibilityGone(inboxRecyclerView, clearAllButton)
                setVisibilityVisible(inboxEmptyTextView)
            } else {
                setVisibilityGone(inboxEmptyTextView)
                setVisibilityVisible(inboxRecyclerView, clearAllButton)
                // toMutableList hands the adapter a new list, not the LiveData's own list.
                adapter.setInboxList(messages.toMutableList())
                inboxRecyclerView.scrollToPosition(0)
                // Swipe handling is attached only on this non-empty path, never when the first
                // update is empty.
                attachSwipeToDelete()
            }
        } catch (e: Exception) {
            Logger.v("$tag onMessagesReceived() : $e")
        }
    }

    fun attachSwipeToDelete() {
        val itemTouchHelperCallback =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return false // not supporting drag/drop
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val position = viewHolder.adapterPosition
                    // The adapter removes the row at this position and returns the removed
                    // message; only a non-null result is deleted through the view model.
                    val messageToDelete = adapter.deleteMessage(position)

                    // Delete the removed message through the view model
                    messageToDelete?.let {
                        viewModel.deleteInboxMessages(requireContext(), it)
                    }

                    //check if any messages left, hide recycler view if no messages
                    if (adapter.itemCount == 0) {
                        setVisibilityVisible(inboxEmptyTextView)
                        setVisibilityGone(inboxRecyclerView, clearAllButton)
                    } else {
                        setVisibilityGone(inboxEmptyTextView)
                        setVisibilityVisible(inboxRecyclerView, clearAllButton)
                    }
                }
            }

        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(inboxRecyclerView)
    }

    fun setUpToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.hydraToolbar)
        
        // Get locale and apply RTL layout direction to toolbar for RTL languages
        val config = HydraAPI.defaultConfig
        val configLocale = config?.notificationCenterConfig?.locale
        // Uses the same locale fallback order as onCreateView, computed again here.
        val locale = configLocale ?: run {
            val configuration = Configuration(requireContext().getResources().getConfiguration())
            if (!configuration.locales.isEmpty) {
                configuration.locales.get(0)
            } else {
                Locale.getDefault()
            }
        }
        
        val layoutDirection = layoutDirectionManager.getLayoutDirectionForLocale(locale)
        val directionStr = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) "RTL" else "LTR"
        Logger.v("InboxFragment.setUpToolbar() - Setting toolbar layout direction: $directionStr ($layoutDirection) for locale: ${locale.language}_${locale.country}")
        
        // Apply RTL layout direction to toolbar
        toolbar.layoutDirection = layoutDirection
        Logger.v("InboxFragment.setUpToolbar() - Toolbar layoutDirection set to: ${toolbar.layoutDirection}")

        // The host must be an AppCompatActivity; any other host type makes this cast throw, and
        // onCreateView's catch then logs the error.
        if (activity != null) {
            (activity as AppCompatActivity).apply {
                setSupportActionBar(toolbar)
                supportActionBar?.setHomeButtonEnabled(true)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)

                // Use title from config strings if available, otherwise use the default title
                val config = HydraAPI.defaultConfig
                // The String overload is picked here, so a missing config title falls back to the
                // literal "Notifications" rather than to a resource.
                val toolbarTitle = getLocalizedString(
                    config?.notificationCenterConfig?.localizationStrings?.toolbarTitle,
                    "Notifications"
                )
                supportActionBar?.title = toolbarTitle
            }
        }
        
        // Both views are looked up inside the toolbar, not the whole fragment view.
        clearAllButton = toolbar.findViewById<TextView>(R.id.clear_all)
        unreadNotificationsTextView = toolbar.findViewById<TextView>(R.id.unread_notifications)

        // Use config strings if available, otherwise use default resources
        val clearAllConfig = HydraAPI.defaultConfig
        clearAllButton.text = getLocalizedString(
            clearAllConfig?.notificationCenterConfig?.localizationStrings?.clearAllButtonText,
            R.string.clear_all_button_text
        )
        // Clear-all never deletes at once; it only opens the confirmation dialog.
        clearAllButton.setOnClickListener {
            showAlertDialogBox()
        }
    }

    private fun showAlertDialogBox() {
        val builder = AlertDialog.Builder(requireContext())

        // Use config strings if available, otherwise use English defaults
        val config = HydraAPI.defaultConfig
        val title = getLocalizedString(
            config?.notificationCenterConfig?.localizationStrings?.clearAllDialogTitle,
            "Clear All Notifications"
        )
        val message = getLocalizedString(
            config?.notificationCenterConfig?.localizationStrings?.clearAllDialogMessage,
            "Are you sure you want to clear/delete all notifications?"
        )
        val positiveButton = getLocalizedString(
            config?.notificationCenterConfig?.localizationStrings?.clearAllDialogPositiveButton,
            "YES"
        )
        val negativeButton = getLocalizedString(
            config?.notificationCenterConfig?.localizationStrings?.clearAllDialogNegativeButton,
            "NO"
        )

        builder.setTitle(title)
        builder.setMessage(message)
        // A confirmation removes every message through the view model and then hides the
        // empty-state label.
        builder.setPositiveButton(positiveButton) { dialog, which ->
            Logger.v("showAlertDialogBox: deleting all inbox messages")
            viewModel.deleteAllInboxMessages(requireContext())
            setVisibilityGone(inboxEmptyTextView)
        }
        builder.setNegativeButton(negativeButton) { dialog, which ->
            dialog.cancel() // Dismiss the dialog if the negative button is clicked
        }

        // Create and show the dialog
        val dialog = builder.create()
        // Touching outside the dialog does not dismiss it, but the back button still can, because
        // the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false)  // Ensure outside touch doesn't close it

        dialog.show()
    }


    /**
     * Helper function to get localized string from config or fall back to resource
     */
    fun getLocalizedString(localizedString: String?, defaultStringRes: Int): String {
        // Calls are resolved by the type of the second argument, so an Int resource id uses this
        // overload and a String uses the one below.
        return localizedString ?: requireContext().getString(defaultStringRes)
    }

    /**
     * Helper function to get localized string from config or fall back to default string
     */
    fun getLocalizedString(localizedString: String?, defaultString: String): String {
        return localizedString ?: defaultString
    }

    // Reset expanded state for all messages when the fragment is destroyed
    override fun onDestroy() {
        super.onDestroy()
        // requireContext still works here because the fragment is attached during onDestroy; false
        // is passed for every message's expand state.
        HydraInboxCoreApi.getInstance()
            .resetAllInboxMessagesExpandStatus(requireContext(), false)
    }

}
