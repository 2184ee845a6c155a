// Part of the WPAPI stand-in: the one activity that stands for every portal screen; it shows the
// screen's name.
package epic.mychart.android.library.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ScreenActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";

    public static Intent makeIntent(Context context, String screen) {
        return new Intent(context, ScreenActivity.class).putExtra(EXTRA_SCREEN, screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra(EXTRA_SCREEN));
        setContentView(textView);
    }
}
