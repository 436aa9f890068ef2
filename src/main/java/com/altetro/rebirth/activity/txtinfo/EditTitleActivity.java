/*
 * Edits a single title: the field is pre-filled from the "title" extra, and the right-hand action
 * returns the typed text under the same "title" key with RESULT_OK, or shows a toast and stays
 * open when the text is empty.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

public class EditTitleActivity extends BaseActivity{

	private TextView tv_right;
	private EditText et_title;
	private String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txt_info_edit_name);
		title=getIntent().getStringExtra("title");
		initUI();
	}
	
	private void initUI() {
		tv_title.setText("修改标题");

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // This local shadows the field and reads the text at click time, so the user's
                // edits are returned rather than the initial value.
                String title = et_title.getText().toString();
                if (Utils.isEmpty(title)) {
                    ToastUtil.showToast(EditTitleActivity.this, "请输入标题");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    EditTitleActivity.this.setResult(Activity.RESULT_OK, intent);
                    EditTitleActivity.this.finish();
                }
            }
        });
        
        // Assigned after the listener is set; the listener reads et_title only on a click, by
        // which time it is bound.
        et_title = (EditText) findViewById(R.id.et_title);
        et_title.setText(title);
	}

}
