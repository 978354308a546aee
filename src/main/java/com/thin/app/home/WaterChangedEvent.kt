/*
 * An empty marker class: an instance carries no data beyond its type.
 */
package com.thin.app.home

class WaterChangedEvent
