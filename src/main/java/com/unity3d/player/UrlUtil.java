/*
 * Chooses the privacy policy and terms-of-use URLs from the channel value in the manifest, and
 * shows a contact toast whose language depends on the same value.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.Toast;

import com.library.feature_util.Util;

public class UrlUtil {
    public static String getPrivacyPolicy(Context context) {
        String str = "studio/gameone/privacyPolicy.html";
        String channelName = Util.getValueFromManifest(context, "CHANNEL_NAME", String.class);
        // Switching on a null String throws NullPointerException, so the manifest must define the
        // channel.
        switch (channelName) {
            case "oppo_ms":
            case "xiaomiMS":
                // The two channels listed above share the initial path; any unlisted channel
                // reaches default and gets the other path under the same base.
                break;
            case "hw_os":
                return "http://docs.example/game/Privacypolicy.html";
            case "ttt":
                return "http://docs.example/game/Privacy_policy.html";
            default:
                str = "gametwo/privacyPolicy.html";
                break;
        }
        return "https://cdn.example/document/" + str;
    }

    public static String getTermOfUse(Context context) {
        String str = "studio/gameone/terms-of-use.html";
        String channelName = Util.getValueFromManifest(context, "CHANNEL_NAME", String.class);
        // Same channel mapping as getPrivacyPolicy, with matching document names.
        switch (channelName) {
            case "oppo_ms":
            case "xiaomiMS":
                break;
            case "hw_os":
                return "http://docs.example/game/Terms_of_use.html";
            case "ttt":
                return "http://docs.example/game/Service_policy.html";
            default:
                str = "gametwo/terms-of-use.html";
                break;
        }
        return "https://cdn.example/document/" + str;
    }

    public static void feedBack(Context context) {
        String channelName = Util.getValueFromManifest(context, "CHANNEL_NAME", String.class);
        // Only the one channel gets the English text; every other value, including null, gets the
        // other message.
        if(!"hw_os".equals(channelName)){
            Toast.makeText(context, "如遇任何问题,请联系service@support.example", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(context, "Please contact service@support.example", Toast.LENGTH_LONG).show();
        }
    }
}
