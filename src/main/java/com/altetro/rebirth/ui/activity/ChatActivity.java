/*
 * Shows one chat by hosting ChatFragment in R.id.container and passing it all of the intent's
 * extras. The static activityInstance and IMHelper's activity list track this screen between
 * resume and stop. A new intent for another peer restarts the screen; back presses go to the
 * fragment.
 */
package com.altetro.rebirth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.ui.fragment.ChatFragment;

/**
 * Hosts ChatFragment. Extras (handed to the fragment): userId (peer or group id), chatType (1
 * one-to-one, the default; 2 group), groupName, forward_msg_id.
 */
public class ChatActivity extends FragmentActivity {
    /** The open chat screen, closed by screens that leave or dissolve its group. */
    public static ChatActivity activityInstance;
    private ChatFragment chatFragment;
    private String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;
        toChatUsername = getIntent().getStringExtra("userId");
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when none is found.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another conversation replaces this one.
        if (toChatUsername != null && !toChatUsername.equals(intent.getStringExtra("userId"))) {
            // For example, open with userId A and then receive an intent for B: this screen
            // finishes and a fresh one opens B. A second intent for A leaves it as is.
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMHelper.getInstance().pushActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IMHelper.getInstance().popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityInstance == this) activityInstance = null;
    }

    @Override
    public void onBackPressed() {
        // The fragment decides whether and how to close; the activity does not call super.
        chatFragment.onBackPressed();
    }
}
