/*
 * Hosts the Dr list fragment and, for a logged-in user, asks the server whether they are already a
 * Dr; the apply action is enabled only when they are not. The checkDr reply (request code 2)
 * reaches handleDrInfo, which prepares the Intent for LiziDrApplyActivity. The title action then
 * either sends a logged-out user to login or starts that Intent for result. Returning from the
 * apply screen runs checkDr again, so the action follows the new state.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.fragment.LiziDrListFragment;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

import org.json.JSONObject;

public class LiziDrListActivity extends BaseActivity {

    private Intent applyIntent;

    private TextView actionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dr_list);
        initViews();

        String token = LiziApplication.getInstance().getToken();
        // Logged-out users skip the check, so the apply action stays hidden and applyIntent stays
        // null.
        if (!TextUtils.isEmpty(token)) {
            checkDr();
        }
    }

    void initViews() {
        initializeTitle();
        titleText.setText(R.string.dr_list_title);

        actionText = (TextView)findViewById(R.id.title_action2_text);
        actionText.setText(R.string.dr_list_apply);
        // Hidden until handleDrInfo confirms that the user is not a Dr.
        actionText.setVisibility(View.GONE);
        actionText.setOnClickListener(this);

        // Skips adding when the fragment manager has restored a fragment after recreation, so the
        // list isn't added twice.
        if (getSupportFragmentManager().findFragmentById(R.id.dr_fragment) == null) {
            LiziDrListFragment drListFragment = new LiziDrListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.dr_fragment, drListFragment).commit();
        }
    }

    private void checkDr() {
        if (!NetworkUtils.checkNetwork(true)) {
            return;
        }

        ApiClient.request("community/checkDr", null, 2, this);
    }

    @Override
    public void onRequestResult(ApiResponse results, int requestCode) {
        if (this == null || isFinishing()) {
            return;
        }
        super.onRequestResult(results, requestCode);

        // Only the check reply with a non-null data.model is acted on. An error or a missing model
        // leaves the action as it was.
        if (requestCode == 2 && !results.isError() && results.getData() != null
                && results.getData().optJSONObject("model") != null) {
            handleDrInfo(results.getData().optJSONObject("model"));
        }
    }

    protected void handleDrInfo(JSONObject drObj) {
        String nickName = drObj.optString("nickname");
        boolean isDr = drObj.optBoolean("isDr");
        String status = drObj.optString("status");

        if (!isDr) {
            applyIntent = new Intent(this, LiziDrApplyActivity.class);
            // A non-empty status means an application already exists, so the apply screen first
            // requests its status. An empty status sends the user straight to the form.
            applyIntent.putExtra("isNeedRequestDrStatus", !TextUtils.isEmpty(status));
            applyIntent.putExtra("nickName", nickName);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_action2_text:
                // The token is read again at click time, because the user may have logged out
                // since checkDr ran.
                if (TextUtils.isEmpty(LiziApplication.getInstance().getToken())) {
                    startActivity(new Intent(context, LoginActivity.class));
                    showToast(R.string.accounts_prompt_login);
                } else if (applyIntent != null) {
                    startActivityForResult(applyIntent, 1000);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks for any result code, because the apply screen can be left by back, by finish
        // or after submission.
        if (requestCode == 1000) { // 重新检查达人状态
            checkDr();
        }
    }
}
