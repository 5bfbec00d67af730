/*
 * Drives RetrofitController directly against the backend server, with no screens, to check account
 * and transaction rules. The call helper turns Retrofit's callback into a result the test can wait
 * for, and register and login build request bodies on top of it.
 */
package com.lanmeza.ai.chatgpt

import com.lanmeza.ai.chatgpt.utils.SessionState
import com.lanmeza.ai.chatgpt.webservices.RetrofitController
import com.lanmeza.ai.chatgpt.webservices.login.UserLoginData
import com.lanmeza.ai.chatgpt.webservices.login.UserLoginStatus
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationData
import com.lanmeza.ai.chatgpt.webservices.registration.UserRegistrationStatus
import com.lanmeza.ai.chatgpt.webservices.transaction.TransactionModel

import org.junit.Assert.assertEquals
import org.junit.Test

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The account and list rules, through RetrofitController against the backend stand-in.
 */
class BackendRulesTest : AppTestBase() {

    /**
     * Retrofit delivers the response asynchronously, so the callback stores it and waitFor polls
     * until it is set. HTTP error statuses still arrive through onResponse, which is how the 403
     * and 401 checks below get their codes.
     */
    private fun <T> call(start: (Callback<T>) -> Unit): Response<T>? {
        var answer: Response<T>? = null
        start(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) { answer = response }
            override fun onFailure(call: Call<T>, t: Throwable) = throw t
        })
        waitFor { answer != null }
        return answer
    }

    private fun register(username: String, email: String) = call<UserRegistrationStatus> {
        RetrofitController.registerUser(UserRegistrationData().apply {
            name = "N"; this.username = username; this.email = email; password = "pw123456"
        }, it)
    }!!.body()!!

    private fun login(user: String, password: String) = call<UserLoginStatus> {
        RetrofitController.loginUserUsingUsername(UserLoginData().apply {
            // Email and username both get the same text, so one call covers login by either.
            email = user; username = user; this.password = password
        }, it)
    }!!

    @Test
    fun duplicateUsernameOrEmailIsRefused() {
        assertEquals("success", register("newbie", "newbie@example.com").status)
        // NEWBIE differs from the registered name only in case, so the backend's username check
        // ignores case.
        assertEquals("error", register("NEWBIE", "other@example.com").status)
        assertEquals("error", register("other", "demo@example.com").status)
    }

    @Test
    fun wrongPasswordIsRefusedAndEmailOrUsernameLogsIn() {
        assertEquals("error", login("demo", "wrong").body()!!.status)
        assertEquals("success", login("demo@example.com", "demo1234").body()!!.status)
    }

    @Test
    fun aUserSeesOnlyTheirOwnTransactions() {
        val response = login("second", "second1234")
        // The cookie is the first Set-Cookie value up to its first semicolon, which is the
        // name=value pair without attributes. Stored in SessionState, it goes with the later
        // calls.
        SessionState.getInstance().setSessionId(response.headers().values("Set-Cookie")[0].split(";")[0])
        val own = call<List<TransactionModel>> { RetrofitController.fetchUserTransactions("2", it) }!!
        assertEquals(listOf("301"), own.body()!!.map { it.id })
        val other = call<List<TransactionModel>> { RetrofitController.fetchUserTransactions("1", it) }!!
        // User 2 asking for user 1's rows gets 403, and the same call with the session cleared
        // gets 401. So the backend checks both who is asking and whose rows they want.
        assertEquals(403, other.code())
        SessionState.getInstance().setSessionId(null)
        assertEquals(401, call<List<TransactionModel>> { RetrofitController.fetchUserTransactions("2", it) }!!.code())
    }
}
