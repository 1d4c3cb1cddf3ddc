/*
 * A campaign's id and name, both empty until set.
 */
package com.pelvedor.mathlete_official.models

class CampaignsModel {
    var campaignId: String = ""
    var campaignName: String = ""
}
