/*
 * Shows three buttons on a dialog-like layout and closes on any click, returning the chosen value
 * as the gender_num extra with RESULT_OK.
 */
package cc.velroro.circle.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.velroro.circle.R;
import cc.velroro.circle.ui.base.BaseActivity;

public class SelectGenderActivity extends BaseActivity implements
        View.OnClickListener  {

    private LinearLayout dialogLayout;
    private Button firstBtn;
    private Button secondBtn;
    private Button thirdBtn;

    /**
     * Value sent back: btn_1 sets 0 and btn_2 sets 1, while btn_3 and a tap on the surrounding
     * layout keep the default 3, since those ids have no case.
     */
    private int gender = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_select_gender);
        dialogLayout = (LinearLayout)findViewById(R.id.dialog_layout);
        dialogLayout.setOnClickListener(this);
        firstBtn = (Button)findViewById(R.id.btn_1);
        firstBtn.setOnClickListener(this);
        secondBtn = (Button)findViewById(R.id.btn_2);
        secondBtn.setOnClickListener(this);
        thirdBtn = (Button)findViewById(R.id.btn_3);
        thirdBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_1:
            gender = 0;;
            break;
        case R.id.btn_2:
        	gender = 1;
            break;
        }

        // Every click, the layout included, ends the activity with RESULT_OK, so no tap here
        // yields a cancelled result.
        Intent intent = new Intent();
        intent.putExtra("gender_num", gender);
        setResult(RESULT_OK, intent);
        finish();
    }
}
