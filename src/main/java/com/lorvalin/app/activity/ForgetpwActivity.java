/*
 * Sets the layout, titles the shared bar, then commits a new ForgetPasswordFragment into
 * main_content. Each onCreate, a recreation included, replaces whatever the container holds with a
 * fresh fragment instance.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.ForgetPasswordFragment;

/**
 * Hosts ForgetPasswordFragment in R.id.main_content under the shared title bar.
 */
public class ForgetpwActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_forgetpw);
        fragmentManager = getSupportFragmentManager();
        // The title is set before the fragment transaction is committed.
        initViews();
        showForgetpwFragment();
    }

    private void showForgetpwFragment() {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        replaceFragment(fragment);
    }

    /**
     * The transaction is kept in a field but only used here; commit schedules the replace and does
     * not run it at once.
     */
    private void replaceFragment(ForgetPasswordFragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.commit();
    }

    void initViews() {
        initTitleBar();
        titleText.setText(R.string.forget_password);
    }

}
