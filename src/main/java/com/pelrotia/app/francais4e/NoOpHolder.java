/*
 * Empty package-private class with no fields or methods.
 */
package com.pelrotia.app.francais4e;

class NoOpHolder {
}
