/*
 * Lists the items of one test group and shows how far the group has progressed as results arrive.
 * onCreate picks the group in Test.registry whose weight equals the groupid extra. It binds that
 * group's items to the list through TestAdapter and sets the bar maximum to the item count. While
 * in the foreground the activity is a TestRunner listener, and onResult and onProgress move their
 * view updates to the main thread. Tapping a row opens TestDetailsActivity for that row's item.
 */
package com.ralralin.tap.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.tap.view.TestAdapter;
import app.tap.view.TestItemView;

import com.ralralin.tap.R;

import java.util.ArrayList;

public class ta extends AppCompatActivity implements TestListener {

    public ArrayList<TestItem> items;
    public TestAdapter adapter;
    public ProgressBar progressBar;
    public Test group;

    /**
     * Only the item's code travels to the details screen, under the testid extra.
     */
    public static void openTestDetail(ta activity, TestItem item) {
        Intent intent = new Intent(activity, TestDetailsActivity.class);
        intent.putExtra("testid", item.getCode());
        activity.startActivity(intent);
    }

    /**
     * The value last put on the bar, copied from the group's totalCount on each result.
     */
    public int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_testauto);

        try {
            ActionBar ab = this.getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0.0f);
            @ColorInt int color = getResources().getColor(R.color.bgheader);
            ab.setBackgroundDrawable(new ColorDrawable(color));
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The group is matched by weight, not by its position in the registry, and the first match
        // wins.
        int groupID = getIntent().getExtras().getInt("groupid");

        Test g = null;

        for (Test item : Test.registry) {
            if (item.getWeight() == groupID) {
                g = item;
                break;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBarTotal);

        group = g;
        // With no matching group, items stays null and items.size() below throws. Callers must
        // pass a groupid equal to some group's weight.
        items = g != null
                ? g.items
                : null;

        ListView list = (ListView) findViewById(R.id.listViewTestItems);
        adapter = new TestAdapter(this, 0, items);

        list.setAdapter(adapter);
        progressBar.setMax(items.size());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row view holds its own item, so the click uses it rather than the position
                // index.
                TestItemView itemView = (TestItemView) view;
                TestItem item = itemView.getItemCached();

                ta.openTestDetail(ta.this, item);
            }
        });
    }

    @Override
    public void onResult(TestItem item, CheckResult result) {
        // runOnUiThread moves the view updates onto the main thread, whichever thread the runner
        // calls from.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The group's processed count, as the internal listener recounted it.
                ta.this.progress = ta.this.group.totalCount;
                ta.this.progressBar.setProgress(ta.this.progress);
                ta.this.adapter.notifyDataSetInvalidated();
                // Integer percent of the item count. With 7 of 20 done, 100 * 7 / 20 = 35.
                // Multiplying first keeps 7 / 20 from truncating to 0.
                ta.this.setTitle("Testing progress : " + 100 * ta.this.progress / ta.this.items.size() + "%");
            }
        };

        this.runOnUiThread(r);
    }

    @Override
    public void onProgress(TestItem item, CheckResult result) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ta.this.adapter.notifyDataSetInvalidated();
            }
        };

        this.runOnUiThread(r);
    }

    @Override
    public void onFinished() {
    }

    /**
     * Follows results only while in the foreground, as ScannerActivity does.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The contains check keeps the activity in the listener list at most once.
        if (!TestRunner.instance.listeners.contains(this)) {
            TestRunner.instance.listeners.add(this);
        }
    }

    @Override
    public void onPause() {
        // Removed on pause so results stop updating a hidden screen. The bar catches up from the
        // group's totalCount on the next result after resume.
        TestRunner.instance.listeners.remove(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
