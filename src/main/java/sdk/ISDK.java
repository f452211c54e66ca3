/*
 * Contract for a pluggable SDK: keyed by ID, driven by method name, and fed activity results.
 */
package sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ISDK {
    int getID();

    void init(Activity activity, Bundle save, ISDKResult listen);

    void call(String method, Object... args);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
