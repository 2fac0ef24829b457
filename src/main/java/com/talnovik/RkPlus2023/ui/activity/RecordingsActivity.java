/*
 * Shows the files in the app's external "Recordings" directory as a two-column grid and opens the
 * tapped one in VlcVideoActivity. onCreate lists the directory once into recordingNames, and the
 * inner adapter and holders read that array by position. Each holder splits its name into title
 * and timestamp for display, and on click it sends the full file path in the intent. Files created
 * after onCreate stay hidden until the activity is created again.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class RecordingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private String[] recordingNames;
    private File recordingsDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyLanguage(getBaseContext());
        setContentView(R.layout.activity_recordings);
        recyclerView = findViewById(R.id.rv_recordings);
        recordingsDir = getExternalFilesDir("Recordings");
        // File.list returns null when the path is not a readable directory. It also gives no
        // guaranteed order, so the grid order is whatever the file system returns.
        recordingNames = recordingsDir.list();
        // An empty array makes getItemCount return 0, so the grid shows nothing instead of
        // failing.
        if (recordingNames == null) {
            recordingNames = new String[0];
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        RecyclerView.Adapter adapter = new RecordingsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    class RecordingsAdapter extends RecyclerView.Adapter<RecordingHolder> {

        @Override
        public int getItemCount() {
            return recordingNames.length;
        }

        @Override
        public void onBindViewHolder(RecordingHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public RecordingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.recordings_list_item, parent, false);
            return new RecordingHolder(view);
        }
    }

    class RecordingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holder;
        private TextView titleView, dateView;
        /**
         * Stored at bind time because holders are reused for other rows. onClick needs the
         * position of the row the holder currently shows.
         */
        private int position;

        public RecordingHolder(View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            titleView = itemView.findViewById(R.id.txt_title);
            dateView = itemView.findViewById(R.id.txt_date);
            holder.setOnClickListener(this);
        }

        // File names are "<title>_-_<timestamp millis>"; other names are shown as the title only
        public void bind(int position) {
            this.position = position;
            String item = recordingNames[position];
            TextView text;
            String[] separated = item.split("_-_");
            // The whole file name goes to titleView, and dateView is cleared in this branch.
            if (separated.length < 2) {
                text = titleView;
                dateView.setText("");
            } else {
                titleView.setText(separated[0]);
                long timestamp = Long.parseLong(separated[1]);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timestamp);
                // Parts are not zero-padded, and the hour and day come from the default time zone.
                // For example, hour 9, minute 5, second 3 on day 7 of March gives "9:5:3 - 7/Mar/"
                // followed by the year. The month name always comes from Locale.US.
                item = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)+" - "+cal.get(Calendar.DAY_OF_MONTH)+
                        "/" + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + "/" + cal.get(Calendar.YEAR);

                text = dateView;
            }
            text.setText(item);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(RecordingsActivity.this, VlcVideoActivity.class);
            intent.putExtra("LOCAL_FILE", true);
            // Receives the grid position, not an identifier read from the file.
            intent.putExtra("MOVIE_ID", position);
            intent.putExtra("VIDEO_TITLE", titleView.getText().toString());
            intent.putExtra("POSTER_URL", "");
            // Built from the same directory and name that onCreate listed, so it points at the
            // file shown in this row.
            intent.putExtra("MOVIE_URL", recordingsDir.getPath() + "/" + recordingNames[position]);
            startActivity(intent);
        }
    }

}
