package com.lanmeza.ai.chatgpt.webservices.registration

import com.lanmeza.ai.chatgpt.webservices.login.UserLoginStatus

/**
 * The sign-up answer has the login answer's form: on "success" the new account and its token,
 * otherwise a message saying why.
 */
typealias UserRegistrationStatus = UserLoginStatus
