/*
 * Stand-in for the ZBar library (net.sourceforge.zbar), a camera bar-code decoder that cannot be
 * had here. The symbol type code that callers put in ZBarConstants.SCAN_MODES.
 */
package net.sourceforge.zbar;

public class Symbol {
	public static final int QRCODE = 64;
}
