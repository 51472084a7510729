/*
 * Guide page that inflates item_guide with no parent and returns it as its view; nothing else is
 * set up.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;

public class FragmentOne extends Fragment
{
  private View rootView;

  @Override
public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
		Bundle arg2) {
    this.rootView = arg0.inflate(R.layout.item_guide, null);
    return this.rootView;
}
}
