/*
 * Shows copy, delete and forward options for one message and returns the chosen one as the result
 * code, finishing at once. Options are hidden according to the extras before the user can tap
 * them.
 */
package com.altetro.rebirth.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.altetro.rebirth.R;
import com.hyphenate.chat.EMMessage;

/**
 * Long-press menu of a chat message. Extras: message, ischatroom. Result codes: 1 copy (text only),
 * 2 delete, 3 forward (not in chat rooms).
 */
public class ContextMenuActivity extends Activity {
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_context_menu);
        EMMessage message = getIntent().getParcelableExtra("message");
        boolean isChatroom = getIntent().getBooleanExtra("ischatroom", false);
        // A missing message also hides copy, since only text can be copied.
        if (message == null || message.getType() != EMMessage.Type.TXT) {
            findViewById(R.id.tv_copy).setVisibility(View.GONE);
        }
        if (isChatroom) {
            findViewById(R.id.tv_forward).setVisibility(View.GONE);
        }
    }

    /**
     * The View parameter fits the layout's onClick handler form; copy, delete and forward each set
     * only their code and close.
     */
    public void copy(View view) {
        setResult(RESULT_CODE_COPY);
        finish();
    }

    public void delete(View view) {
        setResult(RESULT_CODE_DELETE);
        finish();
    }

    public void forward(View view) {
        setResult(RESULT_CODE_FORWARD);
        finish();
    }
}
