/*
 * Keypad base screen for numeric passcodes. onCreate builds one hollow indicator dot per digit,
 * tagged with its index. onKeypadKeyPressed appends digits to enteredPasscode, fills or empties
 * the dot at enteredCount and calls onPasscodeEntered once the count reaches passcodeLength.
 * Subclasses decide what to do with the entry and call resetInput to start over, since keys are
 * ignored while the entry is full.
 */
package com.galvonor.passcode.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonor.passcode.R;
import com.ui.window.WindowConfigurator;

/**
 * Base screen activity for displaying numeric keypad and processing input.
 */
public abstract class NumericPasscodeActivity extends Activity implements PasscodeBaseActivity {
    /**
     * Used only to delay the repaint of the dots in resetInput.
     */
    private Handler handler = new Handler();
    /**
     * Read once from getPasscodeLength in onCreate; the dot count and the full-entry check both
     * depend on it.
     */
    private int passcodeLength;
    /**
     * After each digit or delete, enteredCount matches the length of enteredPasscode and doubles
     * as the tag of the next dot to fill.
     */
    private int enteredCount = 0;
    private String enteredPasscode = "";

    /**
     * Gets the length of passcode to be entered.
     * @return
     *          Returns length of passcode.
     */
    protected abstract int getPasscodeLength();

    /**
     * Called when a passcode is entered. The passcode can be processed from here.
     *
     * @param passcode the value of pin entered by the user
     * @return true if successfully processed, false otherwise
     */
    protected boolean onPasscodeEntered(final String passcode) {
        // Do nothing, override
        return false;
    }

    protected void showError(String error) {
        ((TextView)findViewById(R.id.text_view_pin_error)).setText(error);
    }

    protected void showMessage(String message) {
        ((TextView)findViewById(R.id.text_view_pin_message)).setText(message);
    }

    /**
     * Makes the back button visible; the listener is responsible for hiding it again.
     */
    protected void setBackButtonListener(View.OnClickListener listener) {
        Button backBtn = (Button)findViewById(R.id.pin_btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(listener);
    }

    public void onKeypadKeyPressed(View view) {
        // Once the entry is full, every key, including delete, is ignored until resetInput sets
        // enteredCount back to zero.
        if (enteredCount < passcodeLength) {
            LinearLayout digitsContainer = (LinearLayout)findViewById(R.id.pin_indicate);
            int id = view.getId();
            if (id == R.id.pin_btn_del) {
                // Delete on an empty entry does nothing; otherwise the last digit is dropped and
                // that dot turns hollow, so "12" with count 2 becomes "1" with count 1 and dot 1
                // hollow.
                if (enteredCount > 0) {
                    enteredCount--;
                    enteredPasscode = enteredPasscode.substring(0, enteredCount);
                    ((ImageView)digitsContainer.findViewWithTag(enteredCount)).setImageResource(R.drawable.shape_circle_hollow);
                }
            } else {
                // Typing clears any shown error and fills the dot for the position about to be
                // written.
                showError("");
                ((ImageView)digitsContainer.findViewWithTag(enteredCount)).setImageResource(R.drawable.shape_circle);
                if (id == R.id.pin_btn0) {
                    enteredPasscode += "0";
                } else if (id == R.id.pin_btn1) {
                    enteredPasscode += "1";
                } else if (id == R.id.pin_btn2) {
                    enteredPasscode += "2";
                } else if (id == R.id.pin_btn3) {
                    enteredPasscode += "3";
                } else if (id == R.id.pin_btn4) {
                    enteredPasscode += "4";
                } else if (id == R.id.pin_btn5) {
                    enteredPasscode += "5";
                } else if (id == R.id.pin_btn6) {
                    enteredPasscode += "6";
                } else if (id == R.id.pin_btn7) {
                    enteredPasscode += "7";
                } else if (id == R.id.pin_btn8) {
                    enteredPasscode += "8";
                } else if (id == R.id.pin_btn9) {
                    enteredPasscode += "9";
                }
                enteredCount++;
                // The result of onPasscodeEntered is ignored here; subclasses handle completion
                // themselves.
                if (enteredCount == passcodeLength) {
                    onPasscodeEntered(enteredPasscode);
                }
            }
        }
    }

    /**
     * The entered text and count are cleared at once, but the dots repaint 100 ms later, so the
     * last filled dot stays visible briefly.
     */
    public void resetInput() {
        enteredPasscode = "";
        enteredCount = 0;

        handler.postDelayed(new Runnable() {
            public void run() {
                LinearLayout digitsContainer = (LinearLayout)findViewById(R.id.pin_indicate);
                for (int i = 0; i < passcodeLength; i++) {
                    ((ImageView)digitsContainer.findViewWithTag(i)).setImageResource(R.drawable.shape_circle_hollow);
                }
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numeric_passcode);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each dot's tag is the boxed index i, which findViewWithTag matches by equality against
        // enteredCount.
        passcodeLength = getPasscodeLength();
        LinearLayout digitsContainer = (LinearLayout)findViewById(R.id.pin_indicate);
        for (int i = 0; i < passcodeLength; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.shape_circle_hollow);
            dot.setTag(i);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

            // Each dot gets the same left and right margin from the pin_indicate_margin dimension.
            lp.setMargins((int)getResources().getDimension(R.dimen.pin_indicate_margin), 0, (int)getResources().getDimension(R.dimen.pin_indicate_margin), 0);
            dot.setLayoutParams(lp);

            digitsContainer.addView(dot);
        }

        WindowConfigurator.getInstance().setGravity(Gravity.BOTTOM).applyTo(this);
    }

    /**
     * Empty implementation that does nothing to perform back press operation
     */
    @Override
    public void onBackPressed() {
        // Do nothing here...
    }
}
