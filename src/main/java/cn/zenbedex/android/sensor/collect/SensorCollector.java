/*
 * Manages one shared SensorRecorder listener. startSensors clears the recorded readings,
 * unregisters any earlier recorder, creates a new one and registers it for up to six sensor types.
 * stopSensors unregisters that recorder, and the getters return its buffered readings as text.
 * Until startSensors has run once the recorder is null, and each getter then falls back to a
 * default string produced by decodeString.
 */
package cn.zenbedex.android.sensor.collect;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

public final class SensorCollector {

    /**
     * Null until the first startSensors call. stopSensors does not reset it, so the getters keep
     * returning buffered data after stopping.
     */
    private static SensorRecorder recorder = null;

    public static void startSensors(SensorManager sensorManager) {
        // The buffers are static and capped at five entries each, so without clearing, full lists
        // would stay full and a restart would record nothing new.
        SensorRecorder.clearAll();
        // Unregisters the previous listener so that a restart does not leave two recorders
        // receiving events.
        if (sensorManager != null && recorder != null)
            sensorManager.unregisterListener(recorder);
        recorder = new SensorRecorder();
        // With a null manager the fresh recorder still replaces the old one, so the getters return
        // the just-cleared, empty buffers.
        if (sensorManager == null || recorder == null) {
            return;
        }
        int delay = SensorManager.SENSOR_DELAY_FASTEST;
        // On API levels above Android 11 (API 30), the normal rate is used instead of the fastest
        // one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            delay = SensorManager.SENSOR_DELAY_NORMAL;
        }
        // Each type is looked up separately and skipped when the device lacks it. An exception
        // stops the remaining registrations silently and leaves the earlier ones active.
        try {
            Sensor sensorAcc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensorAcc != null) {
                sensorManager.registerListener(recorder, sensorAcc, delay);
            }
            Sensor sensorGrav = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (sensorGrav != null) {
                sensorManager.registerListener(recorder, sensorGrav, delay);
            }
            Sensor sensorLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensorLight != null) {
                sensorManager.registerListener(recorder, sensorLight,
                        delay);
            }
            Sensor sensorMag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensorMag != null) {
                sensorManager.registerListener(recorder, sensorMag,
                        delay);
            }
            Sensor sensorGyr = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensorGyr != null) {
                sensorManager.registerListener(recorder, sensorGyr,
                        delay);
            }
            Sensor sensorOrientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensorOrientation != null) {
                sensorManager.registerListener(recorder, sensorOrientation,
                        delay);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the recorder reference and its buffers, so readings collected so far stay readable.
     */
    public static void stopSensors(SensorManager sensorManager) {
        if (sensorManager != null)
            sensorManager.unregisterListener(recorder);
    }

    /**
     * Returns the recorder's accelerometer entries once a recorder exists, or else the
     * decodeString default. The other four getters follow the same pattern for their own sensor.
     */
    public static String getAccelerometerData() {
        String data = decodeString("", 72);
        if (recorder != null) {
            data = SensorRecorder.getAccelerometerValues();
        }
        return data;
    }

    public static String getGravityData() {
        String data = decodeString("", 122);
        if (recorder != null) {
            data = SensorRecorder.getGravityValues();
        }
        return data;
    }

    public static String getGyroscopeData() {
        String data = decodeString("", 32);
        if (recorder != null) {
            data = SensorRecorder.getGyroscopeValues();
        }
        return data;
    }

    public static String getLightData() {
        String data = decodeString("", 33);
        if (recorder != null) {
            data = SensorRecorder.getLightValues();
        }
        return data;
    }

    public static String getMagneticData() {
        String data = decodeString("", 2);
        if (recorder != null) {
            data = SensorRecorder.getMagneticValues();
        }
        return data;
    }

    /**
     * Unlike startSensors and stopSensors, this method has no null check, so it needs a non-null
     * manager.
     */
    public static List getSensorList(SensorManager sensorManager) {
        return sensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    /**
     * Turns each pair of characters into one byte, using their positions in a lookup string as the
     * high and low nibbles. It then XORs the first byte with a constant and each later byte with
     * the previous result and a key derived from secretKey. Any exception is printed and yields an
     * empty string.
     */
    private static String decodeString(String content, int secretKey) {
        try {
            int dataSize = content.length() / 2;
            char[] data = content.toCharArray();
            byte[] bdata = new byte[dataSize];
            for (int i = 0; i < dataSize; i++) {
                bdata[i] = (byte) ("".indexOf(data[i << 1]) << 4 | "".indexOf(data[(i << 1) + 1]));
            }
            byte key = (byte) (secretKey ^ 0x3a);
            bdata[0] ^= 0x5b;
            byte prev = bdata[0];
            for (int i = 1; i < dataSize; i++) {
                bdata[i] = (byte) (bdata[i] ^ prev ^ key);
                prev = bdata[i];
            }
            return new String(bdata, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
