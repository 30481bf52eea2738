/*
 * Shows the full-screen premium dialog on creation and keeps no reference to it, so tests fetch it
 * as the latest dialog shown.
 */
package app.openconnect;

import android.app.Activity;
import android.os.Bundle;

import app.openconnect.Premium_Feature.Premium_dialog;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Premium_dialog(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen).show();
    }
}
