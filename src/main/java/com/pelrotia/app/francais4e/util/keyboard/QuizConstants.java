/*
 * Declares an empty package-private class with no members.
 */
package com.pelrotia.app.francais4e.util.keyboard;

class QuizConstants {
}
