/*
 * Screen for requesting a password reset by email. On start it fetches the campaign list and fills
 * a spinner with a prompt entry followed by the campaigns. The reset request is sent only once the
 * email passes validation and a campaign with an id is selected. Both network calls go through
 * RestCaller with this activity as the handler, and onSuccess uses the request code given to each
 * call to tell the campaign reply from the reset reply. One shared loading overlay is shown before
 * each call and hidden when either callback runs.
 */
package com.pelvedor.mathlete_official.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner

import com.pelvedor.mathlete_official.R
import com.pelvedor.mathlete_official.adapters.CampaignAdapter
import com.pelvedor.mathlete_official.models.CampaignsModel
import com.pelvedor.mathlete_official.models.CampaignsResponse
import com.pelvedor.mathlete_official.models.UserResponse
import com.pelvedor.mathlete_official.network.ResponseHandler
import com.pelvedor.mathlete_official.network.RestCaller
import com.pelvedor.mathlete_official.network.RetrofitClient
import com.pelvedor.mathlete_official.utils.Utils
import com.google.android.material.textfield.TextInputEditText

import java.util.ArrayList

class ForgotActivity : BaseActivity(), ResponseHandler {

    /**
     * Request codes passed to RestCaller and compared in onSuccess; they must differ so the two
     * replies can be told apart.
     */
    private val forgetCode = 100
    private val campaignsCode = 290
    /**
     * Stays null until a successful campaign reply arrives, and callForgetPassAPI treats null as
     * no campaign list loaded.
     */
    private var campaignAdapter: CampaignAdapter? = null
    private val deviceType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)
        init()
    }

    private fun init() {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        RestCaller(
            this,
            this,
            RetrofitClient.getInstance().getAllCampaigns(false),
            campaignsCode
        )

        findViewById<Button>(R.id.emailBtn).setOnClickListener {
            // The email is trimmed before the checks, so input of only spaces counts as empty and
            // gets the first message.
            val email = findViewById<TextInputEditText>(R.id.emailET).text!!.toString().trim()
            when {
                email.isEmpty() -> {
                    Toast.makeText(this, "Please enter email", Toast.LENGTH_SHORT).show()
                }
                !Utils.isValidEmail(email) -> {
                    Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Utils.hideKeyboard(this)
                    callForgetPassAPI(email)
                }
            }
        }

        findViewById<TextView>(R.id.loginAccountTV).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.asoftIV).setOnClickListener { }

    }

    private fun callForgetPassAPI(email: String) {
        // Reads the id of the selected spinner entry. With no adapter, or with the id-less prompt
        // entry selected, the id is empty and a dialog is shown instead of sending the request.
        val campaignId = if (campaignAdapter != null) {
            with((findViewById<AppCompatSpinner>(R.id.campaignSpinner).selectedItem) as CampaignsModel) {
                campaignId
            }
        } else ""

        if (campaignId.isEmpty()){
            Utils.singleDialog(this, "", "Please select campaign!", "", false)
        }else{
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            RestCaller(this, this, RetrofitClient.getInstance().forgetPassword(email,campaignId,deviceType), forgetCode)
        }
    }

    /**
     * Each reply is cast to the model type that matches its request code. The reset result's
     * server message is shown in a dialog whose last argument is true only when the reset
     * succeeded.
     */
    override fun <T> onSuccess(response: T, reqCode: Int) {
        if (reqCode == forgetCode) {
            response as UserResponse
            if (response.success) {
                Utils.singleDialog(this, "", response.message,"", true)
            } else {
                Utils.singleDialog(this, "", response.message, "", false)
            }
        } else if (reqCode == campaignsCode) {
            response as CampaignsResponse
            if (response.success) {
                findViewById<AppCompatSpinner>(R.id.campaignSpinner).visibility = View.VISIBLE
                // The prompt goes first so that a freshly filled spinner shows it as the default
                // selection.
                val spinnerList = ArrayList<CampaignsModel>()
                // First entry is a prompt without a campaign id
                val promptModel = CampaignsModel()
                promptModel.campaignName = "Select campaign"
                spinnerList.add(promptModel)
                spinnerList.addAll(response.campaignsList)
                campaignAdapter = CampaignAdapter(this, spinnerList)
                findViewById<AppCompatSpinner>(R.id.campaignSpinner).adapter = campaignAdapter
            } else {
                Utils.singleDialog(this,"", response.message,"", true)
            }
        }
        // Runs for both request codes, so the overlay is hidden after whichever reply arrives.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
    }

    /**
     * A failure of either request gets the same generic network-error dialog.
     */
    override fun onFailure(t: Throwable, reqCode: Int) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        Utils.singleDialog(this, "", this.getString(R.string.network_error),"", false)
    }
}
