/*
 * An empty class whose instances carry no fields, only their type.
 */
package com.thin.app.home

class DimensionChangedEvent
