/*
 * Hosts a DrDetailFragment for the user id given in the intent's "userId" extra, and closes with
 * an error toast when that extra is missing.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.DrDetailFragment;
import com.lorvalin.app.util.NetworkUtils;

public class LiziSuperManPageActivity extends BaseActivity {
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_man_page);

        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the earlier one, so adding another would put a second copy in the
            // container.
            if (savedInstanceState == null) {
                DrDetailFragment fragment = new DrDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        } else {
            NetworkUtils.showToast(getResources().getString(R.string.rs_data_wrong));
            finish();
        }
    }
}
