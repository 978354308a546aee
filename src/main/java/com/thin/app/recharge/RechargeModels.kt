/*
 * Holds the pay-source string constant shared across the recharge package.
 */
package com.thin.app.recharge

const val PAY_SOURCE_ME_PAGE_VIP = "1"
