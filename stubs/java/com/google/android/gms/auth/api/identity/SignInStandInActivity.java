/*
 * Stand-in for Google's sign-in screen, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * The person types an account id and signs in; the result carries it with a new id token. Back
 * returns no data, which is a cancel.
 */
public class SignInStandInActivity extends Activity {
    public static final String EXTRA_ID = "account_id";
    public static final String EXTRA_ID_TOKEN = "id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setHint("Google account");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            // The id token is a random UUID, not a token signed by Google; SignInClient reads an
            // empty account id as a cancel.
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, account.getText().toString())
                    .putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString()));
            finish();
        });
        layout.addView(account);
        layout.addView(signIn);
        setContentView(layout);
    }
}
