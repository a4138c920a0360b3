/*
 * Reads a text file of sensor readings, adds one shadow sensor to the device for each sensor name
 * it meets, and turns every line into a SensorEvent before SensorFacade is touched. It then calls
 * n0 with the SensorManager, delivers the events 100 ms apart, and prints what n2 to n7 return.
 * Finally it calls n1 and prints how many listeners remain. Every SensorFacade method is reached
 * by name through call, which SensorFacadeTest imports as well.
 */
package cn.zenbedex.android.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The caller's part: feeds the sensor events of a file (one a line, "ACCELEROMETER 0.5 1.25 9.75")
 * to Robolectric's shadow SensorManager and calls SensorFacade's entry points by name.
 * Run: mvn -B -q test -Dtest=SensorFacadeExample [-Dreadings=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFacadeExample {

    /**
     * Invokes the first declared method whose name matches as a static method, whatever its
     * visibility. Overloads are not told apart, so args must fit that first match. A name with no
     * match throws NoSuchMethodException.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : SensorFacade.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception {
        // The default path is relative to the working directory, so it resolves only when the test
        // runs from the project root.
        String path = System.getProperty("readings", "src/test/java/cn/zenbedex/android/sensor/readings.txt");
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager device = shadowOf(sensorManager);
        Map<String, Sensor> sensors = new HashMap<>();
        List<SensorEvent> events = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path))) {
            // A blank line gives one empty word after trim and split, and is skipped below.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Sensor sensor = sensors.get(words[0]);
            if (sensor == null) {
                // The name is looked up as a Sensor field, so ACCELEROMETER becomes
                // Sensor.TYPE_ACCELEROMETER. An unknown name throws NoSuchFieldException. Each
                // name is created and added to the device once, then reused from the map.
                sensor = ShadowSensor.newInstance(Sensor.class.getField("TYPE_" + words[0]).getInt(null));
                device.addSensor(sensor);
                sensors.put(words[0], sensor);
            }
            // The remaining words become the event values: "ACCELEROMETER 0.5 1.25 9.75" gives
            // {0.5, 1.25, 9.75}.
            float[] values = new float[words.length - 1];
            for (int i = 0; i < values.length; i++) {
                values[i] = Float.parseFloat(words[i + 1]);
            }
            events.add(SensorEventBuilder.newBuilder(sensor, values).build());
        }
        // All sensors are added while reading the file, so the device already has every one of
        // them when n0 is called.
        call("n0", sensorManager);
        for (SensorEvent event : events) {
            device.sendSensorEventToListeners(event);
            // The same 100 ms gap the test class uses in send keeps each event apart from the one
            // before it.
            Thread.sleep(100);
        }
        for (String[] reading : new String[][] {{"n2", "accelerometer"}, {"n3", "gravity"},
                {"n4", "gyroscope"}, {"n5", "light"}, {"n6", "magnetic"}}) {
            System.out.println(reading[1] + ": " + call(reading[0]));
        }
        System.out.println("sensors: " + call("n7", sensorManager));
        call("n1", sensorManager);
        System.out.println("listeners after stop: " + device.getListeners().size());
    }
}
