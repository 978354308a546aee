/*
 * Four body-mass bands, ordered from THIN through NORMAL and OVERWEIGHT to OBESE.
 */
package com.thin.app.plan

enum class BmiCategory { THIN, NORMAL, OVERWEIGHT, OBESE }
