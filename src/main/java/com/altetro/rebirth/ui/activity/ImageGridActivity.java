package com.altetro.rebirth.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.domain.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video stored on the device; the result carries its "path" and "dur" (ms).
 */
public class ImageGridActivity extends Activity {
    private final List<VideoEntity> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_image_grid);
        List<String> titles = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        while (c != null && c.moveToNext()) {
            VideoEntity v = new VideoEntity();
            v.title = c.getString(0);
            v.filePath = c.getString(1);
            v.duration = c.getInt(2);
            videos.add(v);
            titles.add(v.title);
        }
        if (c != null) c.close();
        GridView grid = (GridView) findViewById(R.id.gridView);
        grid.setEmptyView(findViewById(R.id.tv_empty));
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoEntity v = videos.get(position);
                setResult(RESULT_OK, new Intent().putExtra("path", v.filePath).putExtra("dur", v.duration));
                finish();
            }
        });
    }
}
