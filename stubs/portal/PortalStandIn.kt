// Stand-in for the learning portal's API (https://www.learning-portal.example/api/), which can't be had here: a small
// HTTP server that does the account work in memory, at the paths and with the fields of the app's network.ApiInterface,
// and serves each account's portal page. Start it as the README says and point the app at it with -Dportal.url=<url>.
package portal

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class PortalStandIn(port: Int = 0, private val campaigns: List<Campaign> = SEED) {

    class Campaign(val campaignId: String, val campaignName: String, val openForSignUp: Boolean)

    private class Account(val userId: String, val email: String, val password: String, val socialID: String)

    private val accounts = ArrayList<Account>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port get() = server.address.port
    val url get() = "http://127.0.0.1:$port/api/"

    init {
        // no executor: one thread answers the requests in turn
        server.createContext("/api/") { reply(it, "application/json", Gson().toJson(answer(it))) }
        server.createContext("/portal/") { exchange ->
            val account = accounts.find { "/portal/${it.userId}" == exchange.requestURI.path }
            reply(exchange, "text/html", "<html><body><h1>${account?.email ?: "No such account"}</h1></body></html>")
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange): Map<String, Any> {
        val query = exchange.requestURI.rawQuery ?: exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = query.split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val email = params["email"].orEmpty().trim().lowercase()
        val account = accounts.find { it.email == email }
        return when (exchange.requestURI.path.removePrefix("/api/")) {
            "campaigns" -> {
                val list = campaigns.filter { it.openForSignUp || params["signup"] != "true" }
                    .map { mapOf("campaignId" to it.campaignId, "campaignName" to it.campaignName) }
                if (list.isEmpty()) refusal("No campaigns available for now")
                else mapOf("success" to true, "message" to "", "campaignsList" to list)
            }
            "login" ->
                if (account != null && account.password.isNotEmpty() && account.password == params["password"])
                    signedIn(account, "Welcome back")
                else refusal("Invalid email or password")
            "register" -> {
                val social = params["socialID"].orEmpty()
                val known = if (params["socialLogin"] == "true")
                    accounts.find { social.isNotEmpty() && it.socialID == social } ?: account
                else null
                when {
                    known != null -> signedIn(known, "Welcome back")
                    campaigns.none { it.campaignId == params["campaignId"] } -> refusal("Unknown campaign")
                    account != null -> refusal("$email is already registered. Please log in.")
                    else -> signedIn(create(email, params["password"].orEmpty(), social), "Registration successful")
                }
            }
            "forgetPassword" ->
                if (account != null) mapOf("success" to true, "message" to "A password reset link has been sent to $email")
                else refusal("No account is registered with $email")
            "createWithMathlete" -> when {
                account != null -> mapOf(
                    "success" to false, "redirectToLogin" to true,
                    "message" to "$email already has an account. Please log in."
                )
                campaigns.none { it.campaignId == params["campaignId"] } -> refusal("Unknown campaign")
                else -> {
                    val password = UUID.randomUUID().toString().take(8)
                    create(email, password, "")
                    // the portal would mail it
                    println("Portal stand-in: password for $email is $password")
                    mapOf("success" to true, "message" to "Your account is ready. Its password has been sent to $email")
                }
            }
            else -> refusal("Unknown request")
        }
    }

    private fun create(email: String, password: String, socialID: String) =
        Account(UUID.randomUUID().toString(), email, password, socialID).also { accounts.add(it) }

    private fun signedIn(account: Account, message: String) = mapOf(
        "success" to true, "message" to message, "userId" to account.userId,
        "webURL" to "http://127.0.0.1:$port/portal/${account.userId}"
    )

    private fun refusal(message: String) = mapOf("success" to false, "message" to message)

    private fun reply(exchange: HttpExchange, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        val SEED = listOf(
            Campaign("101", "Spring Maths Challenge", true),
            Campaign("102", "Number Ninjas League", true),
            Campaign("103", "Winter Olympiad (closed)", false)
        )
    }
}

// Started by the README's command; the port is the first argument (8080 when none)
fun main(args: Array<String>) {
    val portal = PortalStandIn(args.firstOrNull()?.toInt() ?: 8080)
    println("Portal stand-in at ${portal.url}: run the app with -Dportal.url=${portal.url}")
}
