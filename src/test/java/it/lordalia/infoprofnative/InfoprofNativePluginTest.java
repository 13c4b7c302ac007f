/*
 * Runs the plugin inside Robolectric through Cordova's PluginManager, with the plugin list read
 * from config.xml, and calls it the way the JavaScript bridge does. Each test passes a raw JSON
 * argument string to exec. It then reads the shadow of the default adapter's LE advertiser for the
 * request count and the manufacturer data. The thread pool runs tasks on the calling thread, so
 * the effects of exec can be checked as soon as it returns.
 */
package it.lordalia.infoprofnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.util.concurrent.MoreExecutors;

import java.io.FileReader;
import java.util.HexFormat;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

/**
 * Plays the Cordova activity: loads the plugin from config.xml and calls it as the JavaScript bridge does.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoprofNativePluginTest {
    /**
     * The JSON quotes are part of the constant so it can be spliced straight into a raw argument
     * array.
     */
    private static final String BEACON_UUID = "\"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6\"";
    private PluginManager pluginManager;

    @Before
    public void loadPlugin() throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        // A relative path, so the tests must run with the module directory as the working
        // directory.
        xml.setInput(new FileReader("src/main/res/xml/config.xml"));
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(xml);
        CordovaInterface cordova = new CordovaInterface() {
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) { }
            public void setActivityResultCallback(CordovaPlugin plugin) { }
            public AppCompatActivity getActivity() { return null; }
            public Context getContext() { return null; }
            public Object onMessage(String id, Object data) { return null; }
            // A direct executor runs submitted work before returning, which keeps the assertions
            // after exec from racing background tasks.
            public ExecutorService getThreadPool() { return MoreExecutors.newDirectExecutorService(); }
            public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) { }
            public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) { }
            public boolean hasPermission(String permission) { return false; }
        };
        pluginManager = new PluginManager(new CordovaWebViewImpl(null), cordova, config.getPluginEntries());
    }

    private ShadowBluetoothLeAdvertiser send(String action, String rawArgs) throws Exception {
        pluginManager.exec("InfoprofNative", action, "InfoprofNative1", rawArgs);
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    @Test
    public void advertiseStartsTheAltBeacon() throws Exception {
        // 258 is 0x0102 and 772 is 0x0304, so the expected minor and major bytes are 01 02 03 04.
        ShadowBluetoothLeAdvertiser advertiser = send("advertise", "[" + BEACON_UUID + ", 258, 772]");
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        byte[] beacon = advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0x0118);
        // The hex is beac, the 16 UUID bytes, 0102 and 0304, then c5 (the reference RSSI -59 as a
        // signed byte) and the reserved 00.
        assertEquals("beac2f234454cf6d4a0fadf2f4911ba9ffa601020304c500", HexFormat.of().formatHex(beacon));
    }

    @Test
    public void stopAdvertiseStopsIt() throws Exception {
        send("advertise", "[" + BEACON_UUID + ", 1, 2]");
        send("stopAdvertise", "[]");
        // After advertise and stopAdvertise, a further stop is sent and its shadow must show no
        // advertisement requests.
        assertEquals(0, send("stopAdvertise", "[]").getAdvertisementRequestCount());
    }

    @Test
    public void advertiseWithBadArgsOrBluetoothOffAdvertisesNothing() throws Exception {
        // "x" is not a valid UUID, and the next call has only two arguments, so reading index 2
        // fails; that failure is expected as the tag's second log entry.
        send("advertise", "[\"x\", 1, 2]");
        ShadowBluetoothLeAdvertiser advertiser = send("advertise", "[" + BEACON_UUID + ", 1]");
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertEquals("JSON Exception on advertise: org.json.JSONException: Index 2 out of range [0..2)",
                ShadowLog.getLogsForTag("InfoprofNativePlugin").get(1).msg);
        // With Bluetooth disabled, the test only requires that advertise returns without throwing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        pluginManager.exec("InfoprofNative", "advertise", "InfoprofNative1", "[" + BEACON_UUID + ", 1, 2]");
    }
}
