// Stand-in for Play Services' GoogleSignInAccount (obfuscated JSON factory u): no sign-in exists in this build, so no account is ever stored.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    /** Restores an account from its stored JSON; malformed JSON throws JSONException. The project reads no field. */
    public static GoogleSignInAccount u(String json) throws JSONException {
        new JSONObject(json);
        return new GoogleSignInAccount();
    }
}
