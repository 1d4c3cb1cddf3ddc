/*
 * Registration screen that signs a user up by form, Facebook or Google, and requires a chosen
 * campaign. On start it requests the campaign list and fills a spinner; each sign-up path then
 * collects a name, email and, where present, a social ID, and passes them to callRegisterAPI.
 * callRegisterAPI sends the register request only once a real campaign is selected. Both requests
 * report back through the ResponseHandler callbacks, which tell them apart by request code.
 * onActivityResult sends the Google sign-in result to googleLoginResult and passes every other
 * result to Facebook's CallbackManager, so both setup methods must run in init before either login
 * button is used.
 */
package com.pelvedor.mathlete_official.activities

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import java.util.ArrayList

class RegisterActivity : BaseActivity(), ResponseHandler {

    /**
     * GoogleRequest marks the sign-in intent in onActivityResult; registerCode and campaignsCode
     * are handed to RestCaller and come back as reqCode in onSuccess, where they choose which
     * response type to cast to.
     */
    private val GoogleRequest = 109
    private val registerCode = 100
    private val campaignsCode = 290

    /**
     * Created in setUpFacebookLogin and null before then, which is why onActivityResult calls it
     * with ?.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Stays null until the campaign list loads successfully; callRegisterAPI treats null as having
     * no campaign to choose.
     */
    private var campaignAdapter: CampaignAdapter? = null

    /**
     * Sent unchanged as the device type of every register request, whether manual or social.
     */
    private val deviceType = 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        init()
    }


    private fun init() {
        // The loading overlay stays up until onSuccess or onFailure hides it for the campaigns
        // call.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        // Calling API for getting campaigns list
        RestCaller(
            this,
            this,
            RetrofitClient.getInstance().getAllCampaigns(true),
            campaignsCode
        )


        // Facebook's callback must be registered and the Google client built before the facebookIV
        // and gmailIV handlers below can work; mGoogleSignInClient is lateinit and would throw if
        // googleClick ran first.
        setUpFacebookLogin()
        setGooglePlusLogin()

        findViewById<TextView>(R.id.loginAccountTV).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.asoftIV).setOnClickListener {
            // Just a click
        }

        findViewById<ImageView>(R.id.mathleteIV).setOnClickListener {


            Utils.hideKeyboard(this)

            val intent = Intent(
                this@RegisterActivity, MathleteAccountActivity::class.java
            )
            // The shared element is named "transition", so the destination layout must use the
            // same transition name for the animation to link the two images.
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this@RegisterActivity,
                findViewById<ImageView>(R.id.mathleteIV), "transition"
            )
            startActivity(intent, options.toBundle())
        }

        findViewById<Button>(R.id.registerBtn).setOnClickListener {

            // The text!! calls assume each field always holds an Editable; every value is trimmed,
            // so a field holding only spaces counts as empty.
            val name = findViewById<TextInputEditText>(R.id.nameET).text!!.toString().trim()
            val email = findViewById<TextInputEditText>(R.id.emailET).text!!.toString().trim()
            val phone = findViewById<TextInputEditText>(R.id.phoneET).text!!.toString().trim()
            val password = findViewById<TextInputEditText>(R.id.passwordET).text!!.toString().trim()
            val confirmPassword =
                findViewById<TextInputEditText>(R.id.confirmPasswordET).text!!.toString().trim()

            // Only the first failing check shows a dialog, in this order; the phone number is
            // never checked and is sent as entered.
            if (name.isEmpty()) {
                Utils.singleDialog(this, "", "Please enter full name", "", false)
            } else if (email.isEmpty()) {
                Utils.singleDialog(this, "", "Please enter email", "", false)
            } else if (!Utils.isValidEmail(email)) {
                Utils.singleDialog(this, "", "Please enter valid email", "", false)
            } else if (password.isEmpty() || password.length < 6) {
                Utils.singleDialog(
                    this,
                    "",
                    "Please enter password at-least 6 characters long",
                    "",
                    false
                )
            } else if (confirmPassword.isEmpty()) {
                Utils.singleDialog(this, "", "Please confirm your password", "", false)
            } else if (password != confirmPassword) {
                Utils.singleDialog(this, "", "Both passwords doesn't match.", "", false)
            } else {
                Utils.hideKeyboard(this)
                // The manual path sends socialLogin false, an empty social ID and social type 0.
                callRegisterAPI(name, email, phone, password, false, "", 0, registerCode)
            }

        }

        findViewById<TextView>(R.id.termsTV).setOnClickListener {
            Utils.hideKeyboard(this)

            val intent = Intent(this@RegisterActivity, WebActivity::class.java)
            // WebActivity takes the page to open from the "webURL" extra, the same key
            // SplashActivity uses.
            intent.putExtra("webURL", "https://www.learning-portal.example/terms-of-service?mobileapp=1")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.privacyTV).setOnClickListener {
            Utils.hideKeyboard(this)

            val intent = Intent(this@RegisterActivity, WebActivity::class.java)
            intent.putExtra("webURL", "https://www.learning-portal.example/privacy-policy?mobileapp=1")
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.facebookIV).setOnClickListener {
            Utils.hideKeyboard(this)
            // Ending any current Facebook session first makes the hidden LoginButton start a new
            // login rather than reuse an old one; its result reaches the callback set up in
            // setUpFacebookLogin.
            LoginManager.getInstance().logOut()
            Utils.preventTwoClick(it)
            findViewById<LoginButton>(R.id.fb_login_btn).performClick()
        }

        findViewById<ImageView>(R.id.gmailIV).setOnClickListener {
            Utils.hideKeyboard(this)
            Utils.preventTwoClick(it)
            googleClick()
        }


    }


    // Common register API Call
    private fun callRegisterAPI(
        name: String,
        email: String,
        phone: String,
        password: String,
        socialLogin: Boolean,
        socialID: String,
        socialType: Int,
        apiCode: Int
    ) {

        // If campaigns never loaded, the ID stays empty and the user sees the campaign dialog. The
        // placeholder row at position 0 sets only campaignName, and the check below treats a null
        // or empty ID as no choice made.
        var selectedCampaignId = ""
        if (campaignAdapter != null) {
            selectedCampaignId =
                (findViewById<AppCompatSpinner>(R.id.campaignSpinner).selectedItem as CampaignsModel).campaignId

        }
        if (selectedCampaignId.isNullOrEmpty()) {
            Utils.singleDialog(this, "", "Please select campaign!", "", false)
        } else {
            // Calling Register API
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            // The overlay is shown again here and is hidden by onSuccess or onFailure.
            RestCaller(
                this,
                this,
                RetrofitClient.getInstance().register(
                    name,
                    email,
                    phone,
                    password,
                    socialLogin,
                    socialID,
                    socialType,
                    deviceType,
                    selectedCampaignId
                ),
                apiCode
            )
        }
    }


    private fun setUpFacebookLogin() {

        // The email and public_profile permissions let the Graph request below return the email
        // along with the basic profile.
        findViewById<LoginButton>(R.id.fb_login_btn).setReadPermissions("email", "public_profile")

        // Callback registration
        callbackManager = CallbackManager.Factory.create()
        findViewById<LoginButton>(R.id.fb_login_btn).registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {

            override fun onSuccess(loginResult: LoginResult) {

                val accessToken = loginResult.accessToken

                // The me request runs asynchronously, and this lambda calls callRegisterAPI when
                // the profile arrives. A field missing from the reply becomes "", e.g. a user who
                // shares no email is sent with email "".
                val request = GraphRequest.newMeRequest(
                    accessToken
                ) { `object`, response ->

                    val name = if (`object`.has("name")) {
                        `object`.getString("name")
                    } else {
                        ""
                    }
                    val email = if (`object`.has("email")) {
                        `object`.getString("email")
                    } else {
                        ""
                    }

                    val fbUserID = if (`object`.has("id")) {
                        `object`.getString("id")
                    } else {
                        ""
                    }

                    // Call register API with the Facebook profile
                    callRegisterAPI(
                        name,
                        email,
                        "",
                        "",
                        true,
                        fbUserID,
                        1,
                        registerCode
                    )
                }
                val parameters = Bundle()
                // Parámetros que pedimos a facebook
                parameters.putString("fields", "id,name,first_name,last_name,email,gender,birthday")
                // More fields are requested here than the lambda above reads; only id, name and
                // email are used.
                request.parameters = parameters
                request.executeAsync()
            }


            // A cancelled Facebook login only shows a dialog; nothing is sent.
            override fun onCancel() {
                Utils.singleDialog(
                    this@RegisterActivity,
                    "",
                    getString(R.string.fb_login_cancel),
                    "",
                    false
                )
            }

            override fun onError(error: FacebookException) {

                // The exception message is logged only when present, so the log call never gets a
                // null.
                if (error.message != null) {
                    Log.e("Facebook Ex", error.message!!)
                }
                Utils.singleDialog(
                    this@RegisterActivity,
                    "",
                    getString(R.string.fb_login_ex),
                    "",
                    false
                )

            }
        })


    }


    // Setting up google client
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * DEFAULT_SIGN_IN plus requestEmail makes the account carry the email, display name and ID
     * that googleLoginResult reads.
     */
    private fun setGooglePlusLogin() {
        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun googleClick() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, GoogleRequest)
    }

    /**
     * Only GoogleRequest is handled here directly; every other request code, including Facebook's,
     * goes to callbackManager, which does nothing if it is still null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleRequest) {
            // The Task returned from this call is always completed, no need to attach a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            googleLoginResult(task)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun googleLoginResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and that lands
            // in the catch below. A null email, display name or ID would instead throw
            // NullPointerException through the !! operators, and this catch does not handle it.
            val account = completedTask.getResult(ApiException::class.java)!!
            val email = account.email!!
            val name = account.displayName!!
            val googleID = account.id!!
            // The Google path sends social type 2, with no phone or password.
            callRegisterAPI(
                name,
                email,
                "",
                "",
                true,
                googleID,
                2,
                registerCode
            )
        } catch (e: ApiException) {
            Utils.singleDialog(this, "", getString(R.string.network_error), "", false)
            Log.e("Google Ex", "signInResult:failed code=" + e.statusCode)
        }

    }

    override fun <T : Any?> onSuccess(response: T, reqCode: Int) {

        // reqCode decides the cast, so each code must be paired with its matching RestCaller call.
        // A successful registration is saved through Utils.saveLoginUser, and a failed one shows
        // the server's message.
        if (reqCode == registerCode) {
            response as UserResponse
            if (response.success) {

                Utils.saveLoginUser(this, response)
            } else {
                Utils.singleDialog(this, "", response.message, "", false)
            }
        } else if (reqCode == campaignsCode) {

            response as CampaignsResponse
            if (response.success) {

                // The spinner appears only after the list loads. The placeholder row goes first,
                // so the initial selection carries no campaign ID and callRegisterAPI rejects it
                // until the user picks a real campaign.
                findViewById<AppCompatSpinner>(R.id.campaignSpinner).visibility = View.VISIBLE
                val list = ArrayList<CampaignsModel>()
                list.add(CampaignsModel().apply {
                    campaignName = "Select campaign"
                })
                list.addAll(response.campaignsList)
                campaignAdapter = CampaignAdapter(this, list)
                findViewById<AppCompatSpinner>(R.id.campaignSpinner).adapter = campaignAdapter


            } else {
                Utils.singleDialog(this, "", response.message, "", false)
            }

        }
        // Hiding the overlay here covers every branch, including unsuccessful responses.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
    }

    /**
     * Either request can fail here with the same dialog. A failed campaigns call leaves
     * campaignAdapter null, so any later registration attempt stops at the campaign dialog.
     */
    override fun onFailure(t: Throwable, reqCode: Int) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        Utils.singleDialog(this, "", getString(R.string.network_error), "", false)
    }

}
