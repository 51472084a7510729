package com.lorvalin.app.views;

/** The community editor's names for a {@link DeleteImageView}'s video and cover taps. */
public interface LiziImageActionListener extends DeleteImageView.DeleteImageListener {

	void onPickVideo(DeleteImageView view);

	void onPickCover(DeleteImageView view);

	/**
	 * These defaults route video taps to onPickVideo and edit taps to onPickCover.
	 */
	@Override
	default void onVideoClick(DeleteImageView view) {
		onPickVideo(view);
	}

	@Override
	default void onEditClick(DeleteImageView view) {
		onPickCover(view);
	}
}
