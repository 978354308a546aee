/*
 * Shared sign-in helpers for the tests in this package: each call makes a new guest account, which
 * can be given a gender. Another helper looks up that account's record on the test server.
 */
package com.thin.app.plan

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkResult
import com.thin.app.initTestApp
import com.thin.app.login.LoginRepository
import com.thin.app.testServer
import com.thin.server.ThinServer
import kotlinx.coroutines.runBlocking

/** Starts the app's singletons against the server stand-in with a fresh guest account. */
fun signInGuest(gender: Int? = null): UserSession = runBlocking {
    val sessions = initTestApp()
    val session = (LoginRepository().guestLogin() as NetworkResult.Success).data
    if (gender == null) return@runBlocking session
    // Writes the gender on the server's plan and on the locally saved session, so the server and
    // the app both see it.
    serverUser().obj("plan").addProperty("gender", gender)
    session.copy(gender = gender).also(sessions::save)
}

/**
 * Finds the server record through the current session's token; it throws if no one is signed in.
 */
fun serverUser(): ThinServer.User = testServer().user(SessionManager.get().currentSession()!!.token)!!
