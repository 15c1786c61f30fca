package com.ralralin.tap.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

/**
 * Shows one item, found by its code in the "testid" extra: its name, its description and the text
 * of its status.
 */
public class TestDetailsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TestItem item = TestRunner.instance.findByCode(getIntent().getIntExtra("testid", 0));
        ((TextView) findViewById(R.id.textViewName)).setText(item.getKey());
        ((TextView) findViewById(R.id.textViewDescription)).setText(item.getTitle());
        ((TextView) findViewById(R.id.textViewContent)).setText(item.status.getText());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
