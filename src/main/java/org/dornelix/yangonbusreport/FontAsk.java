/*
 * Asks the user to pick a font on first run: each button stores its choice under "userfont" (1 for
 * Unicode, 2 for Zawgyi) and then opens Login, whose greeting text follows that choice.
 */
package org.dornelix.yangonbusreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.ygnbusreport.yangonbusreport.R;

public class FontAsk extends AppCompatActivity {

    public Button unicodeButton, zawgyiButton;
    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_ask);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Yangon Bus Report");
        prefs = getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        unicodeButton = (Button) findViewById(R.id.btn_unicode);
        zawgyiButton = (Button) findViewById(R.id.btn_zawgyi);
        unicodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                // Other screens read 1 as the Unicode/Pyidaungsu mode.
                editor.putInt("userfont", 1);
                // apply updates the in-memory preferences at once, so Login reads the new value
                // even before the disk write finishes.
                editor.apply();
                Intent intent = new Intent(FontAsk.this, Login.class);
                // No task flags are set here, so FontAsk stays on the back stack under Login.
                startActivity(intent);
            }
        });
        zawgyiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                // 2 is any value other than 1, which the other screens treat as Zawgyi.
                editor.putInt("userfont", 2);
                editor.apply();
                Intent intent = new Intent(FontAsk.this, Login.class);
                startActivity(intent);
            }
        });

    }
}
