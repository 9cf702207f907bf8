package com.pelrotia.app.blackboard.widget;

/**
 * Declares no members, so it has no state or behaviour.
 */
class PlaceholderHolder {

}
