/*
 * Shows the strings passed in the "recommendList" Intent extra as a list without dividers, above a
 * summary line. The summary is formatted from the number of those strings and the "totalAward"
 * extra. Everything is read once in onCreate, and the back button closes the screen.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.RecommendAdapter;
import cc.velroro.circle.ui.base.BaseActivity;

import java.util.ArrayList;

public class RecommendListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private Button backButton;
    private ArrayList<String> recommendList;
    private RecommendAdapter adapter;
    private int totalAward;
    private TextView contentText;
    private final String TAG = RecommendListActivity.class.getName();
    private int count = 0;
    private final Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommand_list_layout);
        
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        
        contentText = (TextView) findViewById(R.id.tv_content);
        listView = (ListView) findViewById(R.id.lv_recommend);
        Intent intent = getIntent();
        recommendList = intent.getStringArrayListExtra("recommendList");
        // A null or empty list gets no adapter and leaves count at 0, so the summary then reports
        // zero entries.
        if (recommendList != null && recommendList.size() > 0) {
            count = recommendList.size();
            // The adapter receives a Handler created on the main thread along with the strings.
            adapter = new RecommendAdapter(this, recommendList, handler);
            listView.setDivider(null);
            listView.setAdapter(adapter);
        }
        
        // Defaults to 0 when the extra is absent.
        totalAward = intent.getIntExtra("totalAward", 0);
        // The format string takes two arguments in this order: the entry count, then the total
        // award.
        contentText.setText(getString(R.string.recommand_content, count, totalAward));
    }
    
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
