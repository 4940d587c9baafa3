package com.quadalix.file;

/**
 * What an UpFileLogic upload tells, on the main thread.
 */
public interface OnUpFileListener {

	void onStarted();

	/** index: the file being sent; offset: its percentage sent; len: its length in bytes. */
	void onProgress(int index, int offset, long len);

	/** Every file is sent and the items hold the urls. */
	void onComplete();

	void onFailed();
}
