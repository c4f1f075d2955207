/*
 * Reads the default Google sign-in account saved in a private shared preferences file. One
 * process-wide instance, built from the application context, is created under a static lock, and
 * every preference read takes an instance lock. getDefaultSignInAccount reads the stored key under
 * defaultGoogleSignInAccount, then the JSON saved under googleSignInAccount:<key>. It returns null
 * when the key is empty, when either value is missing, or when the JSON is rejected.
 */
package auth.signin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountStore {
  private static SignInAccountStore instance;
  private static final Lock LOCK = new ReentrantLock();
  private final SharedPreferences preferences;
  private final Lock lock = new ReentrantLock();

  private SignInAccountStore(Context context) {
    this.preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  public static SignInAccountStore getInstance(Context context) {
    Objects.requireNonNull(context);
    Lock lock2 = LOCK;
    lock2.lock();
    try {
      if (instance == null) {
        instance = new SignInAccountStore(context.getApplicationContext());
      }
      return instance;
    } finally {
      lock2.unlock();
    }
  }

  /**
   * For example, the arguments googleSignInAccount and abc give googleSignInAccount:abc.
   */
  private static String createKey(String prefix, String key) {
    return prefix + ":" + key;
  }

  private final GoogleSignInAccount readAccount(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    String valueKey = readString(createKey("googleSignInAccount", key));
    if (valueKey != null) {
      try {
        return GoogleSignInAccount.u(valueKey);
      } catch (JSONException e) {
        return null;
      }
    }
    return null;
  }

  private final String readString(String key) {
    this.lock.lock();
    try {
      return this.preferences.getString(key, null);
    } finally {
      this.lock.unlock();
    }
  }

  public GoogleSignInAccount getDefaultSignInAccount() {
    return readAccount(readString("defaultGoogleSignInAccount"));
  }
}
