/*
 * An empty class with no fields, so instances carry no state.
 */
package com.thin.app.home

class WeightChangedEvent
