package it.lordalia.infoprofnative;

import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge exposing the actions "advertise" and "stopAdvertise" to JavaScript.
 */
public class InfoprofNativePlugin extends CordovaPlugin {
    private static final String TAG = "InfoprofNativePlugin";

    private BroadcasterBLE broadcaster;

    /**
     * Init the plugin. Set any initial state that the plugin may need.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        broadcaster = new BroadcasterBLE();
        LOG.d(TAG, "Initializing InfoprofNativePlugin");
    }

    /**
     * Executes the request on the thread pool.
     *
     * @param action        The action to execute.
     * @param args          JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return False for an unknown action.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("advertise".equals(action)) {

            // Runs off the calling thread so execute returns at once. The callbackContext is never
            // called, so JavaScript gets no success or error result.
            cordova.getThreadPool().execute(new Runnable() {
                 public void run() {
                    try {
                        // Expects args [uuid string, major, minor]. On a bad argument it logs and
                        // advertises nothing.
                        UUID uuid = UUID.fromString(args.getString(0));

                        int major = args.getInt(1);
                        int minor = args.getInt(2);

                        if(broadcaster != null) {
                            broadcaster.advertise(uuid, major, minor);
                        }
                    } catch (JSONException | IllegalArgumentException e) {
                        LOG.e(TAG, "JSON Exception on advertise: " + e.toString());
                    }
                 }
            });

        } else if ("stopAdvertise".equals(action)) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    if(broadcaster != null) {
                        broadcaster.stopAdvertise();
                    }
                }
            });
        } else {
            return false;
        }

        return true;
    }
}
