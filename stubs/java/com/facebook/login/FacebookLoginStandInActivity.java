/*
 * Stand-in for Facebook's login screen, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Facebook".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

/** The person types a user id and logs in; the result carries it with a new access token. */
public class FacebookLoginStandInActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText user = new EditText(this);
        user.setHint("Facebook user id");
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(v -> {
            // The token is a fresh random UUID, not one issued by Facebook, and the user id is
            // whatever was typed, even empty.
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, user.getText().toString())
                    .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString()));
            finish();
        });
        layout.addView(user);
        layout.addView(login);
        setContentView(layout);
    }
}
