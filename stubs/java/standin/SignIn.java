// Stand-in for the account sign-in service (a third-party login SDK that can't be had here): it
// signs in the account this device is set to and answers that account's openId, with no network.
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SignIn {

    public interface Listener {
        void onSignedIn(String openId, String nickName);
    }

    /** The account that signs in on this device. */
    public static String account = "user";

    private SignIn() {
    }

    /** Signs in and answers on the main thread; the same account always gets the same openId. */
    public static void signIn(Activity activity, Listener listener) {
        String openId = UUID.nameUUIDFromBytes(("openid:" + account).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        String nickName = account;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSignedIn(openId, nickName));
    }
}
