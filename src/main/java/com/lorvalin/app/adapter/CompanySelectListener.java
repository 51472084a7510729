package com.lorvalin.app.adapter;

import com.lorvalin.app.bean.LogisticsCompany;

/** Told when a logistics company of the picker is tapped. */
public interface CompanySelectListener {

	/**
	 * Gets the company bound to the tapped row.
	 */
	void onCompanySelected(LogisticsCompany company);
}
