/*
 * Holds a mutable, process-wide delay in milliseconds, 500 by default.
 */
package com.melterio.search;

public class SearchConfig {
	public static int delayMillis = 500;
}
