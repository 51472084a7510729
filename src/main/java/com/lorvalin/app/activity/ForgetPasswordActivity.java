/*
 * Sets the password-recovery title, then puts a new ForgetPasswordFragment into
 * R.id.activity_content with a replace transaction.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.ForgetPasswordFragment;

public class ForgetPasswordActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		fragmentManager = getSupportFragmentManager();
		initViews();
		// This runs on every onCreate, recreation included, but replace first removes any fragment
		// restored into the container, so copies do not pile up.
		showForgetPasswordFragment();
	}

	private void showForgetPasswordFragment() {
		ForgetPasswordFragment fragment = new ForgetPasswordFragment();
		showFragment(fragment);
	}

	private void showFragment(ForgetPasswordFragment fragment) {
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.activity_content, fragment);
		transaction.commit();
	}

	void initViews() {
		initTitleBar();
		titleView.setText(R.string.password_get_back);
	}
}
