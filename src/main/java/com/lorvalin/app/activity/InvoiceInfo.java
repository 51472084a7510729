package com.lorvalin.app.activity;

/** The invoice a shop group of the confirm screen asks for: personal, or company with its title. */
class InvoiceInfo {

	String shopId;
	/**
	 * Personal or company; title is the company's.
	 */
	String type;
	String title;

	InvoiceInfo(ConfirmOrderActivity activity) {
	}
}
