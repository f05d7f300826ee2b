/*
 * Builds the feedback in-app view and records which options the user picks. After the shared parts
 * are set up (background colours, title, message, image, close button), the payload's feedback
 * options become radio buttons or checkboxes. Their listeners keep the chosen option indexes in
 * checkedButtonIndex. Tapping the action button turns the payload's action map into a CTA and
 * passes it, with those indexes, to ActionHandler. The view reaches the inAppView callback only
 * when a current activity is available.
 */
package com.telverix.hydra.inapp.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.R
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.lifecycle.InAppModuleManager
import com.telverix.hydra.inapp.repository.model.CTA
import com.telverix.hydra.inapp.repository.model.SelectionType
import com.telverix.hydra.inapp.repository.model.ViewType
import com.telverix.hydra.inapp.utils.ImageHelper

class FeedBackViewEngine : BaseViewEngine {
    /**
     * Holds the positions of the chosen options in key order, not the option keys. It lives on the
     * engine instance, so it carries over if the same engine builds another view.
     */
    private var checkedButtonIndex: MutableList<Int> = mutableListOf()

    override fun createInAppView(
        context: Context,
        campaignPayload: CampaignPayload,
        inAppView: (view: View) -> Unit
    ) {

        val view = LayoutInflater.from(context).inflate(R.layout.feedback_view, null)
        val rootView = view.findViewById<ConstraintLayout>(R.id.inapp_message)
        rootView.setBackgroundColor(Color.parseColor(campaignPayload.phoneBackgroundColor))
        val templateView = view.findViewById<ConstraintLayout>(R.id.template)
        templateView.setBackgroundColor(Color.parseColor(campaignPayload.layoutBackgroundColor))

        val titleTextView = view.findViewById<TextView>(R.id.title)
        if (campaignPayload.title!!["text"].isNullOrBlank()) {
            titleTextView.visibility = View.GONE
        } else {
            titleTextView.text = campaignPayload.title?.get("text")
            titleTextView.visibility = View.VISIBLE
            ViewEngineHelpers.setStyleToInAppWidgets(
                context,
                titleTextView,
                campaignPayload.title
            )
        }

        val textView: TextView = view.findViewById<TextView>(R.id.textView)
        textView.text = campaignPayload.message["text"]
        ViewEngineHelpers.setStyleToInAppWidgets(context, textView, campaignPayload.message)

        val imageView = view.findViewById<ImageView>(R.id.imageView)

        // A null or blank image value hides the image; otherwise the image is loaded from the
        // media cache.
        if (campaignPayload.image?.value.isNullOrBlank()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            campaignPayload.image?.value?.let {
                ImageHelper.loadMediaFromCache(context, it, imageView)
            }
        }
        imageView.clipToOutline = true

        // Close button dismisses the in-app
        val dismissButton = view.findViewById<ImageButton>(R.id.close)

        dismissButton.setOnClickListener {
            ViewEngineHelpers.dismissAction(context, view, campaignPayload)
        }

        val actionHandler = ActionHandler()

        // The activity is read once here and kept for the button tap. If none is set, the method
        // returns early, so no options, no action button and no inAppView call follow.
        val activity: Activity = InAppModuleManager.activity ?: return

        // feedbackType is compared with the SelectionType names; any other value, or null, adds no
        // options and leaves checkedButtonIndex untouched.
        if (campaignPayload.feedbackType == SelectionType.SingleSelection.name) {
            addRadioButtons(context, view, campaignPayload.feedbackOptions)
        } else if (campaignPayload.feedbackType == SelectionType.MultipleSelection.name) {
            addCheckBoxes(context, view, campaignPayload.feedbackOptions)
        }

        // The CTA is built when the button is tapped. A missing or unknown "type" runs no action;
        // the in-app is still dismissed.
        ViewEngineHelpers.buildFeedbackActionButton(context, view, campaignPayload) {
            val actionButton = campaignPayload.actionButton!!
            val ctaType = ViewEngineHelpers.ctaTypeOf(actionButton)
                ?: return@buildFeedbackActionButton
            val cta = CTA(
                actionButton["actionText"],
                ctaType,
                actionButton["action"]
            )
            actionHandler.onActionPerformed(
                activity,
                cta,
                campaignPayload = campaignPayload,
                feedbackOptionIds = checkedButtonIndex
            )
        }

        inAppView(view)

    }

    override fun getViewType(campaignPayload: CampaignPayload): ViewType {
        return ViewType.TEXT
    }

    fun addRadioButtons(context: Context, view: View, options: Map<String, String>?) {
        val radioGroup = view.findViewById<RadioGroup>(R.id.radio_group)
        radioGroup.orientation = RadioGroup.VERTICAL

        // Each key yields one radio button whose index is its position in the map's key order, and
        // whose label is that key's value; for example, keys "a" and "b" give indexes 0 and 1.
        options?.keys?.forEachIndexed { index, key ->
            val radioButtonView =
                LayoutInflater.from(context).inflate(R.layout.feedback_radio_button, null)
            val radioButton = radioButtonView.findViewById<RadioButton>(R.id.radio_button)
            radioButton.apply {
                layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                // RadioGroup tracks its checked child by id, so each button needs a distinct id
                // for single selection to work.
                id = View.generateViewId() // Set a unique identifier
                text = options[key]// Set the text from the options
                setOnClickListener {
                    Logger.d("FeedBackViewEngine", "$index radio button is selected: ")
                    // A fresh one-item list replaces the old selection, so the list always matches
                    // the one checked radio button.
                    checkedButtonIndex = mutableListOf(index)
                }

            }
            radioGroup.addView(radioButton)
        }
    }

    fun addCheckBoxes(context: Context, view: View, options: Map<String, String>?) {
        val checkBoxLayout = view.findViewById<LinearLayout>(R.id.check_box_group)
        // Checkboxes go into a plain LinearLayout, so any number of them can be checked at once.
        options?.keys?.forEachIndexed { index, key ->
            val checkBoxView =
                LayoutInflater.from(context).inflate(R.layout.feedback_check_box, null)
            val checkBox = checkBoxView.findViewById<CheckBox>(R.id.check_box)
            checkBox.apply {
                id = View.generateViewId() // Assign unique ID
                text = options[key]// Set label text

                // Handle state change
                setOnCheckedChangeListener { _, isChecked ->
                    // Update the selected indexes based on checkbox state (isChecked)
                    Logger.d("CHECKBOXES", "$index checked status: $isChecked")
                    if (isChecked) {
                        checkedButtonIndex.add(index)
                    } else {
                        // remove(index) on a MutableList<Int> removes the value equal to index,
                        // not the item at that position; for example, with [1, 2], unchecking
                        // option 1 leaves [2].
                        checkedButtonIndex.remove(index)
                    }
                }
            }
            checkBoxLayout.addView(checkBox)
        }
    }

}
