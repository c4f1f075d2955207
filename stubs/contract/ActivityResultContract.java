// Stand-in for androidx.activity's ActivityResultContract (as the project names it, contract.ActivityResultContract): turns an activity's result code and Intent into a typed result; no Intent is built here.
package contract;

import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    /** Converts the result code and Intent an activity returned into the contract's output. */
    public abstract O parseResult(int resultCode, Intent intent);
}
