package com.melterio.previousVersions;

/**
 * A screen that closes itself once a version has been restored.
 */
public interface CloseableScreen {
	void close();
}
