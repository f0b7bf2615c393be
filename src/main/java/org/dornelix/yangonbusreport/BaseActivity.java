package org.dornelix.yangonbusreport;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that turn on the up arrow in their action bar: the arrow goes back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
