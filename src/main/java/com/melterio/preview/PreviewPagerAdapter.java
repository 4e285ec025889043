/*
 * Creates one fragment per pager page from parallel lists of preview types and paths set by
 * setData. An IMAGE page gets an image fragment for its own path. A PDF page gets a
 * PreviewFragment for the first path. UNKNOWN and TOO_LARGE pages get a CannotPreviewFragment with
 * false and true. While forceRefresh is set, getItemPosition answers POSITION_NONE, so a data
 * change rebuilds every page.
 */
package com.melterio.preview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

class PreviewPagerAdapter extends FragmentStatePagerAdapter {
	private List<PreviewLoader.PreviewType> types;
	private List<String> paths;
	private boolean forceRefresh = false;

	public PreviewPagerAdapter(final FragmentManager fm) {
		super(fm);
	}

	private Fragment createUnsupportedFragment(final boolean unsupported) {
		return CannotPreviewFragment.newInstance(unsupported);
	}

	private Fragment createPdfFragment() {
		return PreviewFragment.newInstance(paths.get(0));
	}

	private Fragment createFragmentAt(int position) {
		switch (types.get(position)) {
		case IMAGE:
			return createImageFragment(position);
		case PDF:
			return createPdfFragment();
		case UNKNOWN:
			return createUnsupportedFragment(false);
		case TOO_LARGE:
			return createUnsupportedFragment(true);
		default:
			return null;
		}
	}

	private Fragment createImageFragment(int position) {
		return ImagePreviewFragment.newInstance(paths.get(position));
	}

	@Override
	public int getCount() {
		// The count comes from types. Paths are read at the same positions, so both lists must be
		// the same length.
		return types != null ? types.size() : 0;
	}

	@Override
	public int getItemPosition(final Object obj) {
		return forceRefresh ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return paths.get(position);
	}

	public void setData(List<PreviewLoader.PreviewType> fileTypes, final List<String> filenames) {
		this.types = fileTypes;
		this.paths = filenames;
	}

	public void setForceRefresh(final boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	@Override
	public Fragment getItem(final int position) {
		if (types == null)
			return null;
		return createFragmentAt(position);
	}

	/**
	 * Removes the entry from both lists to keep them aligned by index. Both lists must allow
	 * removal.
	 */
	public void removeItem(int index) {
		paths.remove(index);
		types.remove(index);
	}
}
