/*
 * Subclasses SportActivity adding nothing, so it behaves exactly as SportActivity.
 */
package com.thin.app.sport

class SportEntryActivity : SportActivity()
