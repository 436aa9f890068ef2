/*
 * Lists the device's videos by title in a grid and returns the tapped one's path and duration.
 * onCreate reads the media store once into videos and a parallel titles list; the grid shows the
 * titles, and a tap maps its position back to videos.
 */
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
        // Columns TITLE, DATA and DURATION are read back by index 0, 1 and 2, so their order here
        // must match.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        // A null cursor leaves both lists empty, and the grid then shows tv_empty.
        while (cursor != null && cursor.moveToNext()) {
            VideoEntity video = new VideoEntity();
            video.title = cursor.getString(0);
            video.filePath = cursor.getString(1);
            video.duration = cursor.getInt(2);
            videos.add(video);
            // Added in the same order as videos, so grid position n is videos.get(n).
            titles.add(video.title);
        }
        if (cursor != null) cursor.close();
        GridView grid = (GridView) findViewById(R.id.gridView);
        grid.setEmptyView(findViewById(R.id.tv_empty));
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoEntity video = videos.get(position);
                // E.g. tapping the third tile, position 2, returns the path and duration of
                // videos.get(2).
                setResult(RESULT_OK, new Intent().putExtra("path", video.filePath).putExtra("dur", video.duration));
                finish();
            }
        });
    }
}
