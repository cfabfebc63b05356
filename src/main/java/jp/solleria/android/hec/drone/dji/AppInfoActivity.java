/*
 * Screen that inflates the app info layout and writes a fixed version string into its version text
 * view when it is created.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * アプリのバージョンを表示する画面
 *
 */
public class AppInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        ((TextView) findViewById(R.id.version)).setText("10.5.1");
    }
}
