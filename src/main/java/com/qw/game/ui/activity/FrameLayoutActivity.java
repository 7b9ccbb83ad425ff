/*
 * Hosts one of the wallet, change-password or my-gifts fragments in a single container, picked by
 * the tag passed in the launch intent. An optional bundle passed at launch becomes the fragment's
 * arguments.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.qw.game.R;
import com.qw.game.ui.fragment.personal.MyGiftsFragment;
import com.qw.game.ui.fragment.personal.UpdatePassFragment;
import com.qw.game.ui.fragment.personal.WalletFragment;

public class FrameLayoutActivity extends BaseActivity {

    private static final String TAG_FRAGMENT = "Tag_fragment";
    public static final String TAG_MY_GIFTS = "my_gifts";
    public static final String TAG_UPDATE_PASS = "update_pass";
    public static final String TAG_WALLET = "wallet";

    /**
     * Starts the activity with no arguments for the fragment.
     */
    public static void jumpToFrameLayoutActivity(Activity activity, String fragmentTag) {
        jumpToFrameLayoutActivity(activity, fragmentTag, null);
    }

    /**
     * The bundle is stored under "bundle" and read back in onCreate; a null bundle adds no extra.
     */
    public static void jumpToFrameLayoutActivity(Activity activity, String fragmentTag, Bundle bundle) {
        Intent intent = new Intent(activity, FrameLayoutActivity.class);
        intent.putExtra(TAG_FRAGMENT, fragmentTag);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framelayout);

        Fragment fragment;
        String tag = getIntent().getStringExtra(TAG_FRAGMENT);
        // The tag must be one of the public TAG_ constants.
        switch (tag) {
            case TAG_WALLET:
                fragment = new WalletFragment();
                break;
            case TAG_UPDATE_PASS:
                fragment = new UpdatePassFragment();
                break;
            case TAG_MY_GIFTS:
                fragment = new MyGiftsFragment();
                break;
            // An unknown tag closes the activity before anything is shown.
            default:
                finish();
                return;
        }

        // Arguments are set before the fragment is added, so it can read them in its own
        // lifecycle.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // A recreated activity keeps the fragment that the system restored.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContent, fragment)
                    .commit();
    }
}
