package com.lorvalin.app.views;

/** The article editor's names for a {@link DeleteView}'s delete and insert-below taps. */
public interface ItemActionListener extends DeleteView.OnDeleteListener {

	void onItemDelete(DeleteView item);

	void onInsertTextAfter(DeleteView item);

	void onInsertImageAfter(DeleteView item);

	/**
	 * These defaults forward DeleteView's callbacks, so implementers supply only the three methods
	 * above.
	 */
	@Override
	default void onViewDeleted(DeleteView item) {
		onItemDelete(item);
	}

	@Override
	default void onAddTextBelow(DeleteView item) {
		onInsertTextAfter(item);
	}

	@Override
	default void onAddImageBelow(DeleteView item) {
		onInsertImageAfter(item);
	}
}
