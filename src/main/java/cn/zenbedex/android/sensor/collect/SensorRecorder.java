/*
 * Sensor listener that turns events into short formatted text entries, stored in static per-type
 * lists that SensorCollector reads back. Each type has its own static timestamp that throttles
 * accepted samples, and each list stops growing at five entries, so only the first five accepted
 * samples after clearAll are kept. Because the lists and timestamps are static, every instance
 * writes into the same state, and clearAll resets the lists but not the timestamps.
 */
package cn.zenbedex.android.sensor.collect;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SensorRecorder implements SensorEventListener {
    /**
     * Copy-on-write lists let the getters read while sensor callbacks add entries, without either
     * side seeing a partly modified list.
     */
    private static final List gravityValues = new CopyOnWriteArrayList();
    private static final List accelerometerValues = new CopyOnWriteArrayList();
    private static final List magneticValues = new CopyOnWriteArrayList();
    private static final List gyroscopeValues = new CopyOnWriteArrayList();
    private static final List lightValues = new CopyOnWriteArrayList();
    private static final List orientationValues = new CopyOnWriteArrayList();
    /**
     * US symbols keep the decimal separator a dot whatever the device locale is.
     */
    private final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
    /**
     * Formats each axis value using a pattern produced by decodeString together with the US
     * symbols above.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat(decodeString("", 78), this.formatSymbols);
    /**
     * Wall-clock milliseconds of the last accepted sample per type. These are shared by all
     * instances and survive clearAll.
     */
    private static long lastGravityTime = 0L;
    private static long lastAccelerometerTime = 0L;
    private static long lastMagneticTime = 0L;
    private static long lastGyroscopeTime = 0L;
    private static long lastLightTime = 0L;
    private static long lastOrientationTime = 0L;

    /**
     * Accuracy changes are ignored.
     */
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {
        // Events with fewer than three values are dropped, except light, which reads only
        // values[0].
        if (event.values.length < 3 && event.sensor.getType() != Sensor.TYPE_LIGHT)
            return;
        // Any error while formatting or storing is swallowed, so a bad event never escapes the
        // sensor callback.
        try {
            long currentTime = System.currentTimeMillis();

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:// 加速度
                    // Requires more than 40 ms since the last accepted sample. If the last one was
                    // at 1000 ms, an event at 1040 is skipped and one at 1041 is taken. The
                    // timestamp is refreshed even when the list already holds five entries.
                    if (currentTime - lastAccelerometerTime > 40L) {
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];
                        if (accelerometerValues.size() < 5) {
                            // The entry is x, y and z, each formatted and joined by separator
                            // strings from decodeString.
                            accelerometerValues.add(
                                    decodeString("", 34) + decimalFormat.format(x)
                                            + decodeString("", 22) + decimalFormat.format(y)
                                            + decodeString("", 105) + decimalFormat.format(z) + decodeString("", 46));
                        }
                        lastAccelerometerTime = System.currentTimeMillis();
                    }
                    break;
                case Sensor.TYPE_GRAVITY:// 重力
                    // Gravity, light, magnetic and gyroscope samples need a gap of more than 80
                    // ms.
                    if (currentTime - lastGravityTime > 80L) {
                        // The float readings are widened to double before formatting; the text
                        // output matches the float path.
                        double gx = event.values[0];
                        double gy = event.values[1];
                        double gz = event.values[2];
                        if (gravityValues.size() < 5) {
                            gravityValues.add(
                                    decodeString("", 82) + decimalFormat.format(gx)
                                            + decodeString("", 22) + decimalFormat.format(gy)
                                            + decodeString("", 77) + decimalFormat.format(gz) + decodeString("", 54));
                        }
                        lastGravityTime = System.currentTimeMillis();
                    }
                    break;
                case Sensor.TYPE_LIGHT:// 光线
                    if (currentTime - lastLightTime > 80L) {
                        // Truncates toward zero to whole lux, so 12.9 becomes 12 and the entry is
                        // "12".
                        int light = (int) event.values[0];
                        if (lightValues.size() < 5) {
                            lightValues.add(String.valueOf(light));
                        }
                        lastLightTime = System.currentTimeMillis();
                    }
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD://地磁
                    if (currentTime - lastMagneticTime > 80L) {
                        float mx = event.values[0];
                        float my = event.values[1];
                        float mz = event.values[2];
                        if (magneticValues.size() < 5) {
                            magneticValues.add(
                                    decodeString("", 48) + decimalFormat.format(mx)
                                            + decodeString("", 41) + decimalFormat.format(my)
                                            + decodeString("", 12) + decimalFormat.format(mz) + decodeString("", 105));
                        }
                        lastMagneticTime = System.currentTimeMillis();
                    }
                    break;
                case Sensor.TYPE_GYROSCOPE://陀螺仪
                    if (currentTime - lastGyroscopeTime > 80L) {
                        double gx = event.values[0];
                        double gy = event.values[1];
                        double gz = event.values[2];
                        if (gyroscopeValues.size() < 5) {
                            gyroscopeValues.add(
                                    decodeString("", 107) + decimalFormat.format(gx)
                                            + decodeString("", 35) + decimalFormat.format(gy)
                                            + decodeString("", 108) + decimalFormat.format(gz) + decodeString("", 10));
                        }
                        lastGyroscopeTime = System.currentTimeMillis();
                    }
                    break;
                case Sensor.TYPE_ORIENTATION://方向
                    // Orientation uses a 50 ms gap, between the accelerometer's 40 ms and the 80
                    // ms of the others.
                    if (currentTime - lastOrientationTime > 50L) {
                        double ox = event.values[0];
                        double oy = event.values[1];
                        double oz = event.values[2];
                        if (orientationValues.size() < 5) {
                            orientationValues.add(
                                    decodeString("", 109) + decimalFormat.format(ox)
                                            + decodeString("", 74) + decimalFormat.format(oy)
                                            + decodeString("", 4) + decimalFormat.format(oz) + decodeString("", 79));
                        }
                        lastOrientationTime = System.currentTimeMillis();
                    }
                    break;
            }

        } catch (Throwable th) {
        }
    }

    /**
     * List.toString gives the entries in insertion order, bracketed and separated by comma-space,
     * for example [12, 15] for two light samples.
     */
    public static synchronized String getAccelerometerValues() {
        return accelerometerValues.toString();
    }

    public static synchronized String getGravityValues() {
        return gravityValues.toString();
    }

    public static synchronized String getMagneticValues() {
        return magneticValues.toString();
    }

    public static synchronized String getGyroscopeValues() {
        return gyroscopeValues.toString();
    }

    public static synchronized String getLightValues() {
        return lightValues.toString();
    }

    /**
     * Empties every buffer, including orientation. The timestamps are left as they were, so the
     * first sample after a restart may still wait out the rest of its interval.
     */
    public static void clearAll() {
        accelerometerValues.clear();
        gravityValues.clear();
        magneticValues.clear();
        gyroscopeValues.clear();
        lightValues.clear();
        orientationValues.clear();
    }

    /**
     * Same scheme as SensorCollector.decodeString, but with different constants for the key and
     * for the first byte.
     */
    private static String decodeString(String content, int secretKey) {
        try {
            int dataSize = content.length() / 2;
            char[] data = content.toCharArray();
            byte[] bdata = new byte[dataSize];
            for (int i = 0; i < dataSize; i++) {
                bdata[i] = (byte) ("".indexOf(data[i << 1]) << 4 | "".indexOf(data[(i << 1) + 1]));
            }
            byte key = (byte) (secretKey ^ 0x1c);
            bdata[0] ^= 0x38;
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
