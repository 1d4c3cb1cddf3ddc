/*
 * Login screen offering email and password sign-in plus Facebook and Google sign-in, each tied to
 * a campaign picked from a spinner. On create it requests the campaign list, sets up both social
 * SDKs and signs out of any earlier Google session. Email login calls the login endpoint, while
 * social sign-ins send the provider's name, email and user id to the register endpoint. Both paths
 * refuse to send until a campaign with an id is selected. All network calls go through RestCaller
 * with this activity as the handler, and onSuccess reads login and register replies alike because
 * both use loginCode.
 */
package com.pelvedor.mathlete_official.activities

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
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

class LoginActivity : BaseActivity(), ResponseHandler {

    /**
     * Built in setGooglePlusLogin and used by googleClick; it is lateinit, so googleClick must not
     * run before init has finished.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google sign-in intent. onActivityResult routes on it, and every other
     * result goes to Facebook's callbackManager.
     */
    private val GoogleRequest = 109
    private var callbackManager: CallbackManager? = null
    /**
     * Labels both the login call and the social register calls, so onSuccess parses all of their
     * replies as UserResponse.
     */
    private val loginCode = 100
    private val campaignsCode = 290
    /**
     * Stays null until campaigns load, and the API helpers treat null as no campaign selected.
     */
    private var campaignAdapter: CampaignAdapter? = null
    private val deviceType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()
        clearGoogleCache()
    }

    /**
     * Builds its own client, which requests an ID token unlike mGoogleSignInClient. It signs out
     * and, once that completes, revokes access, so the next Google sign-in does not reuse a
     * remembered account. The catch covers only exceptions thrown while starting the sign-out, and
     * the outcomes of both tasks are ignored.
     */
    private fun clearGoogleCache() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.web_client_id))
            .requestEmail()
            .build()

        val googleSignInClient = GoogleSignIn.getClient(this, gso)

        try {
            googleSignInClient.signOut().addOnCompleteListener(this) {
                googleSignInClient.revokeAccess()
                    .addOnCompleteListener(this) {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        // The campaign request starts first so the spinner can fill while the user types. The
        // overlay is hidden again in onSuccess or onFailure.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        RestCaller(
            this,
            this,
            RetrofitClient.getInstance().getAllCampaigns(false),
            campaignsCode
        )

        // Both SDK setups run here, before any click is possible, because the click handlers rely
        // on the registered Facebook callback and on mGoogleSignInClient.
        setUpFacebookLogin()
        setGooglePlusLogin()

        findViewById<TextView>(R.id.createAccountTV).setOnClickListener {
            // Animates transitionLL into RegisterActivity as a shared element under the name
            // "transition".
            val options: ActivityOptions = ActivityOptions.makeSceneTransitionAnimation(
                this,
                findViewById<LinearLayout>(R.id.transitionLL),
                "transition"
            )
            val i = Intent(this, RegisterActivity::class.java)
            startActivity(i, options.toBundle())
        }
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.emailET).text!!.toString().trim()
            val password = findViewById<TextInputEditText>(R.id.passwordET).text!!.toString().trim()
            // The checks run in order and stop at the first failure: empty email, then malformed
            // email, then empty password. For example, a valid email with a blank password reports
            // only the password.
            when {
                email.isEmpty() -> {
                    Utils.singleDialog(this, "", "Please enter email", "", false)
                }
                !Utils.isValidEmail(email) -> {
                    Utils.singleDialog(this, "", "Please enter valid email", "", false)
                }
                password.isEmpty() -> {
                    Utils.singleDialog(this, "", "Please enter password", "", false)
                }
                else -> {
                    Utils.hideKeyboard(this)
                    callLoginAPI(email, password, loginCode)
                }
            }
        }
        findViewById<TextView>(R.id.forgotTV).setOnClickListener {
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this,
                findViewById(R.id.forgotTV),
                "transition"
            )
            val i = Intent(this, ForgotActivity::class.java)
            startActivity(i, options.toBundle())
        }

        findViewById<ImageView>(R.id.facebookIV).setOnClickListener {
            // Logs out of any current Facebook session first so that the login starts fresh. It
            // then clicks the LoginButton whose callback setUpFacebookLogin registered.
            LoginManager.getInstance().logOut()
            Utils.preventTwoClick(it)
            findViewById<LoginButton>(R.id.fb_login_btn).performClick()
        }
        findViewById<ImageView>(R.id.gmailIV).setOnClickListener {
            Utils.preventTwoClick(it)
            googleClick()
        }
        findViewById<ImageView>(R.id.asoftIV).setOnClickListener { }
    }

    private fun callLoginAPI(email: String, password: String, requestCode: Int) {
        // An empty id means either no campaign list loaded or the prompt entry is selected, and in
        // both cases the request is refused with a dialog.
        val campaignId = if (campaignAdapter != null) {
            with((findViewById<AppCompatSpinner>(R.id.campaignSpinner).selectedItem) as CampaignsModel) {
                campaignId
            }
        } else ""

        if (campaignId.isEmpty()) {
            Utils.singleDialog(this, "", "Please select campaign!", "", false)
        } else {
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            RestCaller(
                this, this, RetrofitClient.getInstance().login(
                    email,
                    password,
                    campaignId, deviceType
                ), requestCode
            )
        }
    }

    /**
     * Sends a social account to the register endpoint: two empty strings after the email, then
     * true, the provider's user id and socialLoginType (1 from the Facebook callback, 2 from
     * googleLoginResult). Callers pass loginCode, so the reply is handled like a login.
     */
    private fun callRegisterAPI(
        name: String,
        email: String,
        socialUserId: String,
        socialLoginType: Int,
        requestCode: Int
    ) {
        val campaignId = if (campaignAdapter != null) {
            with((findViewById<AppCompatSpinner>(R.id.campaignSpinner).selectedItem) as CampaignsModel) {
                campaignId
            }
        } else ""

        if (campaignId.isEmpty()) {
            Utils.singleDialog(this, "", "Please select campaign!", "", false)
        } else {
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            RestCaller(
                this, this, RetrofitClient.getInstance().register(
                    name,
                    email, "", "",
                    true, socialUserId, socialLoginType, deviceType, campaignId
                ),
                requestCode
            )
        }
    }

    private fun setUpFacebookLogin() {
        // Must exist before registerCallback, and onActivityResult forwards non-Google results to
        // it.
        callbackManager = CallbackManager.Factory.create()
        findViewById<LoginButton>(R.id.fb_login_btn).registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val token = loginResult.accessToken
                    // After Facebook login, a Graph "me" request fetches the profile. Each of
                    // name, email and id falls back to an empty string when missing, so an account
                    // that withholds its email registers with email "".
                    val request = GraphRequest.newMeRequest(token) { obj, response ->
                        val name = if (obj.has("name")) {
                            obj.getString("name")
                        } else {
                            ""
                        }
                        val email = if (obj.has("email")) {
                            obj.getString("email")
                        } else {
                            ""
                        }
                        val id = if (obj.has("id")) {
                            obj.getString("id")
                        } else {
                            ""
                        }

                        callRegisterAPI(name, email, id, 1, loginCode)
                    }
                    // Asks for several profile fields, though the callback above reads only id,
                    // name and email.
                    val parameters = Bundle()
                    parameters.putString(
                        "fields",
                        "id,name,first_name,last_name,email,gender,birthday"
                    )
                    request.parameters = parameters
                    request.executeAsync()
                }

                // Cancelling only shows a dialog and makes no network call.
                override fun onCancel() {
                    Utils.singleDialog(
                        this@LoginActivity,
                        "",
                        getString(R.string.fb_login_cancel), "", false
                    )
                }

                override fun onError(exception: FacebookException) {
                    // The exception message is logged only when present, and a generic dialog is
                    // shown either way.
                    val message = exception.message
                    if (null != message) {
                        Log.e("Facebook Ex", message)
                    }
                    Utils.singleDialog(
                        this@LoginActivity,
                        "", getString(R.string.fb_login_ex), "", false
                    )
                }
            })
    }

    private fun setGooglePlusLogin() {
        // Requesting the email scope is what lets googleLoginResult read account.email.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun googleClick() {
        // The result comes back through onActivityResult under the GoogleRequest code.
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, GoogleRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleRequest) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            googleLoginResult(task)
        } else {
            // Facebook login results arrive here, and the callback manager hands them to the
            // FacebookCallback registered in setUpFacebookLogin.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun googleLoginResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the sign-in did not succeed. The catch below
            // shows the network-error dialog and logs the status code.
            val account = completedTask.getResult(ApiException::class.java)!!
            val email = account.email
            val name = account.displayName
            val id = account.id
            callRegisterAPI(name!!, email!!, id!!, 2, loginCode)
        } catch (e: ApiException) {
            Utils.singleDialog(this, "", getString(R.string.network_error), "", false)
            Log.e("Google Ex", "signInResult:failed code=" + e.statusCode)
        }
    }

    override fun onBackPressed() {
        // Closes this screen directly with finish().
        finish()
    }

    /**
     * On success the UserResponse is passed to Utils.saveLoginUser, and on failure the server's
     * message is shown in a dialog.
     */
    override fun <T> onSuccess(response: T, reqCode: Int) {
        if (reqCode == loginCode) {
            response as UserResponse
            if (response.success) {
                Utils.saveLoginUser(this, response)
            } else {
                Utils.singleDialog(this, "", response.message, "", false)
            }
        } else if (reqCode == campaignsCode) {
            response as CampaignsResponse
            if (response.success) {
                findViewById<AppCompatSpinner>(R.id.campaignSpinner).visibility = View.VISIBLE
                // The prompt entry goes first so it is the default selection, and its missing id
                // blocks requests until the user picks a campaign.
                val spinnerList = ArrayList<CampaignsModel>()
                // First entry is a prompt without a campaign id
                val promptModel = CampaignsModel()
                promptModel.campaignName = "Select campaign"
                spinnerList.add(promptModel)
                spinnerList.addAll(response.campaignsList)
                campaignAdapter = CampaignAdapter(this, spinnerList)
                findViewById<AppCompatSpinner>(R.id.campaignSpinner).adapter = campaignAdapter
            } else {
                Utils.singleDialog(this, "", response.message, "", false)
            }
        }
        // Runs for every request code, so the overlay is hidden after whichever reply arrives.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
    }

    /**
     * A failure of any request, whether campaigns, login or register, gets the same network-error
     * dialog.
     */
    override fun onFailure(t: Throwable, reqCode: Int) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        Utils.singleDialog(this, "", this.getString(R.string.network_error), "", false)
    }
}
