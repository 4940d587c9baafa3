package com.quadalix.menu;

/**
 * What a MenuSift tells, each time with the tag it was built with.
 */
public interface OnMenuSiftListener {

	void OnSiftMenuOpen(String menuTag);

	void OnSiftMenuClose(String menuTag);

	/** A row of the main items was chosen. */
	void OnSiftMenuSeletcted(String menuTag, int index);

	/** A row of the search items was chosen. */
	void OnSiftMenuSearchSeletcted(String menuTag, int index);
}
