/*
 * Holds two shared constants: a relative folder path joined with the platform separator, and an
 * item size that is 11 on small screens and 16 otherwise, fixed once when the class loads.
 */
package com.pelrotia.app.francais4e;

import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

import java.io.File;

public class AtoochConstants {

	public static final String ATOOCH_PATH = "pelrotia" + File.separator + "atooch" + File.separator;

	public static final int ITEM_SIZE = ScreenUtils.isSmallScreen() ? 11 : 16;
}
