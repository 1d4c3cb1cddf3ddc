/*
 * Builds the screen for creating an account tied to a campaign: it fetches the campaign list as
 * soon as the screen opens, then checks the email and asks the user to pick a campaign before
 * sending the create request. Both network calls go through RestCaller with this activity as the
 * handler, and onSuccess or onFailure tells the replies apart by request code. campaignAdapter is
 * the state shared between the campaign reply and the Proceed button, and it decides whether the
 * picker can open.
 */
package com.pelvedor.mathlete_official.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import com.pelvedor.mathlete_official.R
import com.pelvedor.mathlete_official.adapters.CampaignAdapter
import com.pelvedor.mathlete_official.listeners.SingleCallback
import com.pelvedor.mathlete_official.models.CampaignsModel
import com.pelvedor.mathlete_official.models.CampaignsResponse
import com.pelvedor.mathlete_official.models.UserResponse
import com.pelvedor.mathlete_official.network.ResponseHandler
import com.pelvedor.mathlete_official.network.RestCaller
import com.pelvedor.mathlete_official.network.RetrofitClient
import com.pelvedor.mathlete_official.utils.Utils
import kotlinx.android.synthetic.main.activity_mathlete_account.*
import kotlinx.android.synthetic.main.campaign_dialog_view.view.*

class MathleteAccountActivity : BaseActivity(), ResponseHandler {

    // Stays null until the campaigns reply succeeds, so Proceed shows "No campaigns available"
    // until then.
    private var campaignAdapter: CampaignAdapter? = null
    // Request codes are echoed back to onSuccess and must stay distinct, or a reply would be cast
    // to the wrong response type.
    private val userCode = 100
    private val campaignsCode = 290
    private val deviceType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mathlete_account)
        init()
    }

    private fun init() {
        // Stays visible until onSuccess or onFailure hides it.
        loading_bar.visibility = View.VISIBLE
        RestCaller(this, this, RetrofitClient.getInstance().getAllCampaigns(true), campaignsCode)

        proceedBtn.setOnClickListener {
            val email = emailET.text!!.toString().trim()

            // The empty check runs before the format check, so a blank field gets its own message.
            when {
                email.isEmpty() -> Toast.makeText(this, "Please enter email", Toast.LENGTH_SHORT).show()
                !Utils.isValidEmail(email) -> Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show()
                else -> {
                    Utils.hideKeyboard(this)
                    if (campaignAdapter!= null)
                        campaignDialog()
                    else
                        Utils.singleDialog(this, "", "No campaigns available for now")
                }
            }
        }

        loginAccountTV.setOnClickListener { onBackPressed() }
        asoftIV.setOnClickListener { }

    }

    private fun campaignDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        val view = LayoutInflater.from(this).inflate(R.layout.campaign_dialog_view, null)
        val spinner: AppCompatSpinner = view.findViewById(R.id.campaignSpinner)
        spinner.adapter = campaignAdapter
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        // The view is attached after create(), directly on the dialog rather than through the
        // builder.
        dialog.setView(view)

        view.cancelBtn.setOnClickListener { dialog.dismiss() }
        view.sendBtn.setOnClickListener {

            // Index 0 is the "Select campaign" entry added in onSuccess, which sets only a name.
            // The check below rejects it only if CampaignsModel leaves campaignId null or empty by
            // default.
            val campaignId = if (campaignAdapter != null) {
                val campaignsModel = spinner.selectedItem as CampaignsModel
                campaignsModel.campaignId
            } else ""

            if (campaignId.isNullOrEmpty())
                Utils.singleDialog(this, "", "Please select campaign!")
            else {
                // The email is read again when Send is tapped, not kept from when Proceed was
                // pressed.
                val email = emailET.text!!.toString().trim()
                callCreateMathleteAPI(email, campaignId)
                // The dialog closes only once a request is sent; with no valid selection it stays
                // open.
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    //****** Create User - mathlete based campaign ******//
    private fun callCreateMathleteAPI(email: String, campaignId: String) {
        loading_bar.visibility = View.VISIBLE
        RestCaller(
            this,
            this,
            RetrofitClient.getInstance().createWithMathlete(email, campaignId, deviceType),
            userCode
        )
    }

    // The response is cast by request code without a type check.
    override fun <T> onSuccess(response: T, reqCode: Int) {
        if (reqCode == userCode) {
            response as UserResponse
            // Both success and redirectToLogin lead to LoginActivity, and finishAffinity clears
            // this screen so Back cannot return to it.
            if (response.success || response.redirectToLogin)
                Utils.singleDialog(this, "", response.message, onCallback = object: SingleCallback{
                    override fun onClick() {
                        startActivity(Intent(this@MathleteAccountActivity, LoginActivity::class.java))
                        finishAffinity()
                    }
                })
            else
                Utils.singleDialog(this, "", response.message, shouldFinish = true)
        }

        else if (reqCode == campaignsCode) {
            response as CampaignsResponse
            if (response.success) {
                // The placeholder goes first, so three campaigns from the server give four spinner
                // rows.
                val model = CampaignsModel()
                model.campaignName = "Select campaign"
                val campaignArray = ArrayList<CampaignsModel>()
                campaignArray.add(model)
                campaignArray.addAll(response.campaignsList)
                campaignAdapter = CampaignAdapter(this, campaignArray)
            } else
                Utils.singleDialog(this, "", response.message, shouldFinish = true)
        }
        // Runs for both request codes, including the failure dialog paths.
        loading_bar.visibility = View.GONE
    }

    // reqCode is ignored here, so a failed campaign fetch leaves campaignAdapter null.
    override fun onFailure(t: Throwable?, reqCode: Int) {
        loading_bar.visibility = View.GONE
        Utils.singleDialog(this, "", getString(R.string.network_error))
    }
}
