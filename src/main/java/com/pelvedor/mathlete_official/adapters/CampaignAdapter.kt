/*
 * Adapts campaigns to a spinner. ArrayAdapter inflates the platform's simple spinner layouts and
 * by default fills each TextView with the item's toString(), which CampaignsModel does not
 * override, so each row's text is then replaced with campaignName.
 */
package com.pelvedor.mathlete_official.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.pelvedor.mathlete_official.models.CampaignsModel

class CampaignAdapter(context: Context, list: List<CampaignsModel>) :
    ArrayAdapter<CampaignsModel>(context, android.R.layout.simple_spinner_item, list) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    /**
     * Both overrides go through named(), so the closed spinner and the open dropdown show the same
     * name.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        named(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        named(super.getDropDownView(position, convertView, parent), position)

    private fun named(view: View, position: Int): View {
        (view as TextView).text = getItem(position)!!.campaignName
        return view
    }
}
