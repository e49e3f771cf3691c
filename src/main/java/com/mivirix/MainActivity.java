/*
 * Decides where the app starts. A returning user, known by a positive UserId, is sent straight on
 * to PunchIn. A new user types a name and password, which are committed to the default shared
 * preferences before PunchIn opens. The CheckDetails extra tells PunchIn which of the two cases it
 * is, and the login screen finishes itself either way.
 */
package com.mivirix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

// The login screen: keeps the login where PunchIn reads it and opens the dashboard.
public class MainActivity extends AppCompatActivity {

    EditText txtuser, txtpassword;
    Button btlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        //If a login is stored the dashboard only fetches the punch status
        if (shared.getInt("UserId", 0) > 0) {
            openDashboard("No");
            return;
        }
        setContentView(R.layout.activity_main);
        txtuser = findViewById(R.id.txtuser);
        txtpassword = findViewById(R.id.txtpassword);
        btlogin = findViewById(R.id.btlogin);
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = shared.edit();
                // Only the user name is trimmed; the password is kept as typed, so spaces in it
                // count.
                edit.putString("UserIDName", txtuser.getText().toString().trim());
                edit.putString("Password", txtpassword.getText().toString());
                // commit writes synchronously, so both values are on disk before the dashboard
                // starts.
                edit.commit();
                openDashboard("Yes");
            }
        });
    }

    void openDashboard(String checkDetails) {
        Intent intent = new Intent(MainActivity.this, PunchIn.class);
        intent.putExtra("CheckDetails", checkDetails);
        startActivity(intent);
        // Finishing takes the login screen off the back stack, so Back from the dashboard leaves
        // the app instead of returning here.
        finish();
    }
}
