package com.melterio.storage;

/**
 * The app's file provider under the authority FileOpener uses in wrapped mode. A class of its own, as the support
 * library's FileProvider finds its paths under a single authority only.
 */
public class MdmFileProvider extends MelterioFileProvider {
}
