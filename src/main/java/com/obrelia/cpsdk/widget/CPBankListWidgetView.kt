/*
 * Lists the banks held in AllDataWidgetAction.bankList in a vertical list with dividers and
 * navigates when one is tapped. "bankLogin" entries record their fiid and open CPAllDataWidget;
 * all other entries remove this widget and open CPTransparentWidget.
 */
package com.obrelia.cpsdk.widget

import android.os.Bundle
import android.view.View
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.obrelia.cpsdk.AllDataWidgetAction
import com.obrelia.cpsdk.FiInfo
import com.obrelia.cpsdk.R
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity

internal class CPBankListWidgetView(private val activity: SDKActivity): BaseWidgetView(activity) {

    init {
        val view = View.inflate(context, R.layout.banklist_layout, null)

        addView(view)

        val bankList: RecyclerView = findViewById(R.id.bank_list)

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        bankList.addItemDecoration(dividerItemDecoration)
        // The adapter receives the list as it is when the view is created, and passes each tapped
        // FiInfo back to onClickItem.
        bankList.adapter = BankListAdapter(AllDataWidgetAction.bankList) { fiInfo ->
            onClickItem(fiInfo)
        }
    }

    private fun onClickItem(fiInfo: FiInfo) {
        // Only the bankLogin branch keeps this widget on the back stack, so going back from the
        // all-data widget returns to the list.
        val widgetIdToNavigate= if(fiInfo.sdkAction == "bankLogin"){
            AllDataWidgetAction.deepLinkingFiId = fiInfo.fiid
            "CPAllDataWidget"
        } else {
            findNavController().popBackStack()
            "CPTransparentWidget"
        }

        val bundle = Bundle().apply {
            putString("WIDGET_ID", widgetIdToNavigate)
        }

        findNavController().navigate(com.obrelia.sdk.R.id.singleWidgetFragment, bundle)
    }
}
