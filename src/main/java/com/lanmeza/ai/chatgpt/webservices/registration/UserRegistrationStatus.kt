package com.lanmeza.ai.chatgpt.webservices.registration

import com.lanmeza.ai.chatgpt.webservices.login.UserLoginStatus

/**
 * The sign-up answer has the login answer's fields: on "success" the new account and its token,
 * otherwise a message saying why.
 */
class UserRegistrationStatus : UserLoginStatus()
