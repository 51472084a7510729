/*
 * start stores the listener in a static table under a new id and launches this activity with the
 * target intent and that id. onCreate starts the target for a result, and onActivityResult takes
 * the listener out of the table, calls onComplete with the result extras and finishes. The table
 * lives only in this process's memory.
 */
package cn.caltelio.sdk.wallet.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import cn.caltelio.sdk.wallet.IWalletListener;

/**
 * Invisible go-between: starts an action's screen for its result and hands the result extras
 * to the listener the core was given.
 */
public class WalletResultActivity extends Activity {
    private static final SparseArray<IWalletListener> LISTENERS = new SparseArray<>();
    private static int lastId;

    static void start(Context context, Intent target, IWalletListener listener) {
        // Ids count up from 1, so the default 0 read back in onActivityResult never matches a
        // listener.
        LISTENERS.put(++lastId, listener);
        Intent intent = new Intent(context, WalletResultActivity.class)
                .putExtra("target", target)
                .putExtra("listener_id", lastId);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation: after a recreate the target is already open, and its result
        // still comes back here.
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra("target"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int id = getIntent().getIntExtra("listener_id", 0);
        IWalletListener listener = LISTENERS.get(id);
        LISTENERS.remove(id);
        if (listener != null) {
            // Gives an empty Bundle when no data came back, so the listener never gets null. The
            // resultCode is not passed on.
            listener.onComplete(data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
        }
        finish();
    }
}
