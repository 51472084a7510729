/*
 * Shows the shared choices as a single-choice list and checks the one whose code equals the
 * current choice. On a tap it stores that choice under "curName", sets RESULT_OK and finishes, and
 * the caller reads the pick back from the provider.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.KeyValueData;
import com.lorvalin.app.core.DataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the choices the caller left in the data provider under "data_array", the current
 * one (by code, under "curName") checked; the pick goes back under "curName" with RESULT_OK.
 */
public class ArrayPickActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<KeyValueData> choices;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_activity_array_pick);
		DataProvider data = LiziApplication.getInstance().getDataProvider();
		// Unchecked casts: the caller must have stored a List of KeyValueData and a KeyValueData
		// under these keys.
		choices = (List<KeyValueData>) data.get("data_array");
		KeyValueData current = (KeyValueData) data.get("curName");
		List<String> names = new ArrayList<String>();
		for (KeyValueData choice : choices) {
			names.add(choice.getName());
		}
		ListView list = (ListView) findViewById(R.id.array_pick_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// Skipped when there is no current choice, which leaves nothing checked. In single mode,
		// if several codes match, the last one stays checked.
		for (int i = 0; current != null && i < choices.size(); i++) {
			list.setItemChecked(i, choices.get(i).getCode().equals(current.getCode()));
		}
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Backing out finishes without RESULT_OK and leaves "curName" as it was.
		LiziApplication.getInstance().getDataProvider().put("curName", choices.get(position));
		setResult(RESULT_OK);
		finish();
	}
}
