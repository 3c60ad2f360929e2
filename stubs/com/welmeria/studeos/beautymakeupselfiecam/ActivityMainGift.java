// Stand-in for the gift screen of the cross-promotion service (not rebuilt): a plain screen saying it has no offers.
package com.welmeria.studeos.beautymakeupselfiecam;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ActivityMainGift extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("No offers right now.");
        setContentView(text);
    }
}
