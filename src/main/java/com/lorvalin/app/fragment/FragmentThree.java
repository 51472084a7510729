/*
 * Guide page on BaseFragment that inflates item_guide_three with no parent, keeps it in rootView
 * and returns it.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;

public class FragmentThree extends BaseFragment
{
  private View rootView;

  @Override
public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.item_guide_three, null);
    return this.rootView;
  }
}
