package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.prefs.SharedPrefs;

import java.util.Arrays;
import java.util.List;

/**
 * A search filter page: one option list, row 0 "all"; tapping a row hands the choice back to the
 * search screen, which stored the ids the current results allow under its preference key.
 */
abstract class FilterListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	ListView listView;

	abstract int titleRes();

	abstract void loadOptions();

	/** The result for the chosen row; row 0 leaves the filter at "all". */
	abstract Intent resultFor(int position);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_filter_list, container, false);
		initTitleBar(rootView);
		titleText.setText(titleRes());
		backButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.filter_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		// Runs after listView is set, because the price path calls showOptions straight away.
		loadOptions();
		return rootView;
	}

	final void showOptions(List<String> names, int checked) {
		// Changes the caller's list. Afterwards row n is option n - 1.
		names.add(0, getString(R.string.shell_filter_all));
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
		// A negative index, such as -1 for "no default", checks "all".
		listView.setItemChecked(Math.max(0, checked), true);
	}

	/** The ids the search results allow, or null when any is allowed. */
	static List<String> allowedIds(String key) {
		String ids = SharedPrefs.getString(key, "");
		// Splits on commas and semicolons: "3,7;9" gives [3, 7, 9]. Entries are not trimmed. A
		// missing or empty preference means no limit.
		return TextUtils.isEmpty(ids) ? null : Arrays.asList(ids.split("[,;]"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backButton) {
			activity.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every tap returns RESULT_OK, row 0 included, with an Intent that may carry no extras.
		activity.setResult(Activity.RESULT_OK, resultFor(position));
		activity.finish();
	}
}
