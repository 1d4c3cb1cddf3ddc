/*
 * Campaigns reply: a success flag, a message and the listed campaigns.
 */
package com.pelvedor.mathlete_official.models

class CampaignsResponse(
    val success: Boolean = false,
    val message: String = "",
    val campaignsList: ArrayList<CampaignsModel> = ArrayList()
)
