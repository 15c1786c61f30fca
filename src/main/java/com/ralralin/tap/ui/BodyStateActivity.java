/*
 * Asks the user to pick the physical condition of the device from a list of states and records the
 * choice as the result of CODE_1038. onCreate inflates one custom row per state label and pairs it
 * with a description and a numeric code. Each row's radio button sits in its own row rather than a
 * shared group, so the click handlers keep the buttons mutually exclusive by hand. The Next button
 * reads the BodyStateOption stored on the checked button: codes 0, 2 and 4 give an OkResult, any
 * other code gives an ErrorResult, and the activity then finishes.
 */
package com.ralralin.tap.ui;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.checks.BodyStateCheck;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class BodyStateActivity extends AppCompatActivity {
    /**
     * Carried as the radio button's tag, so the Next handler can read back the code and texts of
     * the chosen row without looking them up by index.
     */
    public class BodyStateOption {
        public int code;
        public String label;
        public String hint;
        public BodyStateOption(int code,String label,String hint) {
            this.code = code;
            this.label = label;
            this.hint = hint;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Any exception while styling the action bar, such as getSupportActionBar returning null,
        // is printed and setup carries on; the bar is hidden right afterwards anyway.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0.0F);
            Resources resources = getResources();
            int headerColor = resources.getColor(R.color.bgheader);
            Drawable background = new ColorDrawable(headerColor);
            actionBar.setBackgroundDrawable(background);
            final android.view.Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_estimate_body);
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();
        //change status bar color
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.white));
        }
        final RadioButton[] radioButtons;
        LinearLayout container =  findViewById(R.id.linearLayoutContainer);
        // The loop below indexes descriptions and codes by position in this array. So it must hold
        // no more than five labels, and label i must match description i and code i.
        String[] labels = BodyStateCheck.getStateLabels();
        Application ctx = ApplicationTApp.instance;
        String[] descriptions = new String[]{
                ctx.getResources().getString(R.string.testbodystated_ideal),
                ctx.getResources().getString(R.string.testbodystated_closetoideal),
                ctx.getResources().getString(R.string.testbodystated_good),
                ctx.getResources().getString(R.string.testbodystated_significanttracesofexploitation),
                ctx.getResources().getString(R.string.testbodystated_crackedorcurved),
        };
        ApplicationTApp app = ApplicationTApp.instance;
        // Codes in the same order as the descriptions; 0, 2 and 4 are the passing states in the
        // Next handler.
        int[] codes = new int[]{
                0,
                2,
                4,
                8,
                16,
        };
        // Filled inside the loop. The click handlers read the whole array only when clicked after
        // onCreate, so every slot is set by then.
        radioButtons = new RadioButton[labels.length];
        for(int i=0,LEN=labels.length;i<LEN;i++){
            final View view = getLayoutInflater().inflate(R.layout.row_custom_radio, null);
            // The row view's tag holds only the code; the full option goes on the radio button
            // below.
            view.setTag(codes[i]);
            final LinearLayout rowLayout = view.findViewById(R.id.linearLayoutRow);
            final RadioButton radioButton = view.findViewById(R.id.radioButton);
            final TextView nameText = view.findViewById(R.id.textViewName);
            final TextView descriptionText = view.findViewById(R.id.textViewDescription);
            nameText.setText(labels[i]);
            descriptionText.setText(descriptions[i]);
            container.addView(view);
            radioButton.setTag(new BodyStateOption(codes[i],labels[i],descriptions[i]));
            radioButtons[i] = radioButton;
            // The button checks itself on click, and this handler only unchecks any other checked
            // button. This gives single-choice behaviour across separate rows.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(RadioButton r:radioButtons)
                    {
                        if(r.isChecked() && r != radioButton)
                            r.setChecked(false);
                    }
                }
            });
            // Tapping the name, the description or the row itself unchecks the other buttons and
            // checks this row's button, so the whole row acts as one target.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(RadioButton r:radioButtons)
                    {
                        if(r.isChecked() && r != radioButton)
                            r.setChecked(false);
                    }
                    radioButton.setChecked(true);
                }
            });
            descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(RadioButton r:radioButtons)
                    {
                        if(r.isChecked() && r != radioButton)
                            r.setChecked(false);
                    }
                    radioButton.setChecked(true);

                }
            });
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for(RadioButton r:radioButtons)
                    {
                        if(r.isChecked() && r != radioButton)
                            r.setChecked(false);
                    }
                    radioButton.setChecked(true);
                }
            });
        }
        Button buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                RadioButton selectedRadioButton = null;
                // Takes the first checked button; the click handlers keep at most one checked.
                for (RadioButton radioButton:radioButtons
                ) {
                    if(radioButton.isChecked())
                    {
                        selectedRadioButton = radioButton;
                        break;
                    }
                }
                // With nothing checked, the pleasemakeachoice text goes to
                // ScannerActivity.showToast and the screen stays open.
                if(selectedRadioButton==null)
                {
                    String message = BodyStateActivity.this.getString(R.string.pleasemakeachoice);
                    ScannerActivity.showToast(BodyStateActivity.this,message,Toast.LENGTH_SHORT);
                }
                else
                {
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    BodyStateOption option = (BodyStateOption)selectedRadioButton.getTag();
                    int code = option.code;
                    String label = option.label;
                    CheckResult result = null;
                    // the first three states pass, the others fail
                    switch (code){
                        case 0:
                        case 2:
                        case 4:
                            stringArrayList.add("Code:" + code);
                            stringArrayList.add(label);
                            result = new OkResult("Ok",stringArrayList);
                            break;
                        default:
                            stringArrayList.add("Code:" + code);
                            stringArrayList.add(label);
                            result = new ErrorResult(BodyStateActivity.this.getString(R.string.bad),stringArrayList);
                            break;
                    }
                    // The result is recorded before the screen finishes.
                    TestRunner.instance.setResult(TestItem.CODE_1038,result);
                    BodyStateActivity.this.finish();
                }
            }
        });
        // Cleared again in onDestroy.
        TestRunner.currentActivity = this;
    }
    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
