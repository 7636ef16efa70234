// Stand-in for the maker's photo album: the photos and videos under a folder, newest first; a tap
// on a photo shows it, and back opens the screen the album was opened from.
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.photoalbum.entity.Setting;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MediaActivity extends Activity {
    private static final String EXTRA_BACK = "back";
    private static final String EXTRA_PATH = "path";

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private ImageView photoView;

    public static Intent intent(Context context, Class<?> backClass, String path) {
        return new Intent(context, MediaActivity.class).putExtra(EXTRA_BACK, backClass).putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] found = new File(getIntent().getStringExtra(EXTRA_PATH)).listFiles(
                file -> file.getName().endsWith(".jpg") || file.getName().endsWith(".mjpeg"));
        if (found != null) files.addAll(Arrays.asList(found));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Setting.getInstance().getLocale());
        List<String> rows = new ArrayList<>();
        for (File file : files) {
            rows.add(file.getName() + "   " + format.format(new Date(file.lastModified())));
        }
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.getName().endsWith(".jpg")) {
                photoView = new ImageView(this);
                photoView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                setContentView(photoView);
            }
        });
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        if (photoView != null) {
            photoView = null;
            setContentView(listView);
            return;
        }
        startActivity(new Intent(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_BACK)));
        finish();
    }
}
