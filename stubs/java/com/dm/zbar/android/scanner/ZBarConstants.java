/*
 * Stand-in for the ZBar scanner library (com.dm.zbar.android.scanner), a camera device that cannot
 * be had here. The extra names of the scanner's request and result intents.
 */
package com.dm.zbar.android.scanner;

public interface ZBarConstants {
	/** Request extra: int[] of the net.sourceforge.zbar.Symbol types to look for. */
	String SCAN_MODES = "SCAN_MODES";
	/** Result extra of RESULT_OK: the scanned text. */
	String SCAN_RESULT = "SCAN_RESULT";
	/** Result extra of RESULT_CANCELED: why nothing was scanned. */
	String ERROR_INFO = "ERROR_INFO";
}
