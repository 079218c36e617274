/*
 * Stand-in for the host game's activity (the game is not part of this SDK): a plain activity that
 * shows the extra that the splash activity hands on.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("game: " + getIntent().getStringExtra("magic_extra_data"));
        setContentView(view);
    }
}
