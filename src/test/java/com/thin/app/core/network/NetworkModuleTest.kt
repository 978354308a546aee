/*
 * Each test starts a JDK HttpServer on a free loopback port and initializes NetworkModule against
 * it. Calls go through a Retrofit TestApi. The handler records every request's headers with
 * lowercased names, runs the onRequest hook, then replies with the current status and body. Tests
 * change those fields between calls to shape the next reply. token and consent are read through
 * lambdas on each request, so changing them mid-test takes effect at once. initialize can be
 * called again within a test to turn response decryption on.
 */
package com.thin.app.core.network

import android.util.Base64
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Tag
import java.net.InetSocketAddress
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The network layer's rules against a local HTTP server: headers, envelope, 401, timeouts, decryption. */
@RunWith(RobolectricTestRunner::class)
class NetworkModuleTest {
    interface TestApi {
        @GET("data")
        suspend fun data(@Tag account: PrivateAccountRequest? = null): ApiEnvelope<Map<String, Any?>>

        @GET("slow")
        suspend fun slow(@Header(NetworkModule.READ_TIMEOUT_HEADER) seconds: String): ApiEnvelope<Map<String, Any?>>
    }

    private lateinit var server: HttpServer
    private val seenHeaders = mutableListOf<Map<String, String>>()
    private var status = 200
    private var body = """{"code":1,"msg":"ok","data":{"name":"apple"}}"""
    /**
     * Read by tokenProvider on every request; changing it inside onRequest switches the account
     * while a call is in flight.
     */
    private var token: String? = "token-a"
    private var consent = false
    /**
     * Incremented by onInvalidSession, so tests can count when the module treats a reply as a lost
     * session.
     */
    private var invalidSessions = 0
    private var onRequest: () -> Unit = {}

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which initialize reads back for the base URL.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange: HttpExchange ->
            seenHeaders += exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() }
            // Runs after the headers are recorded but before the reply is sent, so a state change
            // here lands while the call is in flight.
            onRequest()
            // Sleeps 2.5 s, which is longer than the 1 s timeout the slow test requests.
            if (exchange.requestURI.path.endsWith("slow")) Thread.sleep(2500)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        initialize()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * With no key, decryption is off and an empty key string is passed.
     */
    private fun initialize(decryptKey: String? = null) {
        NetworkModule.initialize(
            application = RuntimeEnvironment.getApplication(),
            baseUrl = "http://127.0.0.1:${server.address.port}/",
            tokenProvider = { token },
            clientInfo = NetworkClientInfo(packageName = "com.thin.app", channel = "huawei", versionName = "1.2.0"),
            decryptResponses = decryptKey != null,
            responseAesKey = decryptKey.orEmpty(),
            onInvalidSession = { invalidSessions++ },
            canSendAuthorizedRequests = { consent },
        )
    }

    private fun api() = NetworkModule.create(TestApi::class.java)

    @Test
    fun commonHeadersCarryTokenAndHideDeviceDataUntilConsent() = runBlocking {
        // Without consent, the token still goes out both raw and as a Bearer value, but device-id
        // is empty and systeminfo has no model.
        api().data()
        val before = seenHeaders.last()
        assertEquals("token-a", before["token"])
        assertEquals("Bearer token-a", before["authorization"])
        assertEquals("", before["device-id"])
        assertFalse(JSONObject(before.getValue("systeminfo")).has("model"))
        assertEquals("com.thin.app", JSONObject(before.getValue("user-session")).getString("app"))

        consent = true
        api().data()
        val after = seenHeaders.last()
        assertTrue(after.getValue("device-id").isNotBlank())
        assertTrue(JSONObject(after.getValue("systeminfo")).has("model"))
    }

    @Test
    fun envelopeCodesBecomeResults() = runBlocking {
        // Code 1 turns the data into Success, while code 0 turns the message and code into
        // Failure.
        assertEquals(NetworkResult.Success(mapOf<String, Any?>("name" to "apple")), safeApiCall { api().data() })

        body = """{"code":0,"msg":"库存不足"}"""
        assertEquals(NetworkResult.Failure("库存不足", 0), safeApiCall { api().data() })

        body = """{"code":1,"msg":"ok"}"""
        // With data missing, the ignore-data variant gives Unit, the default variant uses its
        // supplier, and plain safeApiCall fails.
        assertEquals(NetworkResult.Success(Unit), safeApiCallIgnoreData { api().data() })
        assertEquals(NetworkResult.Success(emptyMap<String, Any?>()), safeApiCallWithDefaultData({ emptyMap() }) { api().data() })
        assertTrue(safeApiCall { api().data() } is NetworkResult.Failure)

        status = 500
        // A non-2xx HTTP status is reported with that status as the failure code.
        val failure = safeApiCall { api().data() } as NetworkResult.Failure
        assertEquals(500, failure.code)
    }

    @Test
    fun unauthorizedCountsOnlyForTheCurrentToken() = runBlocking {
        // A 401 on an untagged call counts as one invalid session.
        status = 401
        safeApiCall { api().data() }
        assertEquals(1, invalidSessions)

        // the account changes while the tagged request is on its way: its 401 is not the new session's
        onRequest = { token = "token-b" }
        // The tag names token-a, but the hook switches to token-b before the reply arrives, so the
        // count stays at 1.
        safeApiCall { api().data(PrivateAccountRequest("token-a")) }
        assertEquals(1, invalidSessions)

        // a tagged request sent with a token that is no longer current does not go out at all
        onRequest = {}
        val requests = seenHeaders.size
        // The failure has no code and the header log does not grow, so the server never saw this
        // request.
        val failure = safeApiCall { api().data(PrivateAccountRequest("token-a")) } as NetworkResult.Failure
        assertNull(failure.code)
        assertEquals(requests, seenHeaders.size)
    }

    @Test
    fun readTimeoutHeaderShortensTheCallAndIsStripped() = runBlocking {
        // The header asks for a 1 s read timeout, which the 2.5 s sleep exceeds; the failure has
        // no HTTP code, and the header is not forwarded.
        val failure = safeApiCall { api().slow("1") } as NetworkResult.Failure
        assertNull(failure.code)
        assertFalse(seenHeaders.last().containsKey(NetworkModule.READ_TIMEOUT_HEADER.lowercase()))
        // A non-numeric value does not shorten the call, so the slow reply still arrives.
        assertTrue(safeApiCall { api().slow("abc") } is NetworkResult.Success)
    }

    @Test
    fun encryptedBodiesAreDecryptedOnlyWhenEnabled() = runBlocking {
        // A 16-byte key gives AES-128 in ECB mode with PKCS5 padding, and the ciphertext is Base64
        // without line breaks.
        val key = "0123456789abcdef"
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        body = Base64.encodeToString(cipher.doFinal("""{"code":1,"data":{"name":"pear"}}""".toByteArray()), Base64.NO_WRAP)

        // With decryption off, the Base64 body is not JSON and the call fails.
        assertTrue(safeApiCall { api().data() } is NetworkResult.Failure)
        initialize(decryptKey = key)
        assertEquals(NetworkResult.Success(mapOf<String, Any?>("name" to "pear")), safeApiCall { api().data() })
        // With decryption on, a plain JSON body is still accepted as is.
        body = """{"code":1,"data":{"name":"plain"}}"""
        assertEquals(NetworkResult.Success(mapOf<String, Any?>("name" to "plain")), safeApiCall { api().data() })
    }
}
