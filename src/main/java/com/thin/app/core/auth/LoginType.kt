/*
 * Sign-in methods; names are stored, so renaming loses saved values.
 */
package com.thin.app.core.auth

enum class LoginType { PASSWORD, SMS, QUICK, WECHAT, GUEST }
