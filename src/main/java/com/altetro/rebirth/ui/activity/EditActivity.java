/*
 * Shows the passed text in one editable field and returns the edited text when saved.
 */
package com.altetro.rebirth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.altetro.rebirth.R;

/**
 * Edits one line of text: extra "data" is the current value, the result's "data" the new one.
 */
public class EditActivity extends Activity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_edit);
        editText = (EditText) findViewById(R.id.edittext);
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            editText.setText(data);
            // Puts the cursor after the last character of the passed text.
            editText.setSelection(data.length());
        }
    }

    public void save(View view) {
        // Returns the field as it is, so an empty field yields an empty string, not a cancel.
        setResult(RESULT_OK, new Intent().putExtra("data", editText.getText().toString()));
        finish();
    }

    public void back(View view) {
        // Finishing without setResult leaves the result as RESULT_CANCELED.
        finish();
    }
}
