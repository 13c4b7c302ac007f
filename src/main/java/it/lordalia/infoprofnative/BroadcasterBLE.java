/*
 * Broadcasts a non-connectable BLE AltBeacon advertisement built from a UUID, major and minor, and
 * stops it on request. The advertise method stores the default adapter's LE advertiser in a field
 * and starts advertising with this object as the callback. The stopAdvertise method stops through
 * that same stored advertiser, then clears it. Start failures are only logged.
 */
package it.lordalia.infoprofnative;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.Log;

import java.util.UUID;

public class BroadcasterBLE extends AdvertiseCallback {

    private BluetoothLeAdvertiser advertiser;

    public void advertise(UUID uuid, int major, int minor) {

        // This is null when the device has no LE advertising or Bluetooth is off, and then nothing
        // is started.
        advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();

        AltBeacon altBeacon = new AltBeacon(uuid, major, minor);
        AdvertiseData data = altBeacon.generateAdvertiseData();

        AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
        advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        advertiseSettingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        advertiseSettingsBuilder.setConnectable(false);
        AdvertiseSettings altbeaconAdvertiseSettings = advertiseSettingsBuilder.build();

        if(advertiser != null) {
            advertiser.startAdvertising(altbeaconAdvertiseSettings, data, this);
        }
    }

    public void stopAdvertise() {
        if(advertiser != null) {
            // The advertisement is identified by its callback, so the same instance passed to
            // startAdvertising must be passed here.
            advertiser.stopAdvertising(this);
            // Clearing the field makes a repeated stop call a no-op.
            advertiser = null;
        }
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
    }

    @Override
    public void onStartFailure(int errorCode) {
        Log.e("BLE", "Advertising onStartFailure: " + errorCode);
        super.onStartFailure(errorCode);
    }

}
