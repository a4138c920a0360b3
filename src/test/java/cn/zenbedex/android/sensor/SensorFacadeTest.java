/*
 * Tests SensorFacade through the reflective call helper against Robolectric's shadow
 * SensorManager. An accelerometer and a gravity sensor are on the device before every test. Each
 * test calls n0, delivers events through the shadow, and then checks either the strings returned
 * by n2 to n6 or the list from n7. send waits 100 ms before delivering, while sendNow delivers at
 * once, which lets a test send events close together. The expected strings join a reading's values
 * with no separator, so 0.5, 1.25, 9.75 is expected as ".51.259.75".
 */
package cn.zenbedex.android.sensor;

import static cn.zenbedex.android.sensor.SensorFacadeExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorFacadeTest {

    private SensorManager sensorManager;
    private ShadowSensorManager device;
    private Sensor accelerometer;
    private Sensor gravity;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so every test starts from a device
        // holding only the two sensors added here.
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        device = shadowOf(sensorManager);
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        gravity = addSensor(Sensor.TYPE_GRAVITY);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        device.addSensor(sensor);
        return sensor;
    }

    /** Sends an event after the longest interval (80 ms) has passed since the sensor's last reading. */
    private void send(Sensor sensor, float... values) throws InterruptedException {
        Thread.sleep(100);
        sendNow(sensor, values);
    }

    private void sendNow(Sensor sensor, float... values) {
        // The event is delivered synchronously to whatever listeners are registered for this
        // sensor at that moment.
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    @Test
    public void startRegistersTheRecorderForEachSensorTheDeviceHas() throws Exception {
        // n0 with a null manager must return without throwing, or the test stops here.
        call("n0", (SensorManager) null);
        Sensor[] sensors = {accelerometer, gravity, addSensor(Sensor.TYPE_LIGHT),
                addSensor(Sensor.TYPE_MAGNETIC_FIELD), addSensor(Sensor.TYPE_GYROSCOPE)};

        call("n0", sensorManager);

        // A single listener is expected to cover all five sensors, rather than one listener per
        // sensor.
        assertEquals(1, device.getListeners().size());
        SensorEventListener recorder = device.getListeners().get(0);
        for (Sensor sensor : sensors) {
            assertTrue(device.hasListener(recorder, sensor));
        }
        // A sensor added after n0 is checked only after n1 and a second n0, when it is expected to
        // be registered too.
        Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
        call("n1", sensorManager);
        call("n0", sensorManager);
        assertTrue(device.hasListener(device.getListeners().get(0), orientation));
    }

    @Test
    public void stopEndsRecording() throws Exception {
        call("n0", sensorManager);
        send(accelerometer, 1, 2, 3);

        call("n1", sensorManager);
        // This reading arrives after n1, when no listener remains, so only 1, 2, 3 is expected.
        send(accelerometer, 4, 5, 6);

        assertEquals(0, device.getListeners().size());
        assertEquals("[123]", call("n2"));
    }

    @Test
    public void eachReadingAnswersItsOwnSensorInOrder() throws Exception {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        call("n0", sensorManager);

        send(accelerometer, 0.5f, 1.25f, 9.75f);
        send(gravity, 0, -1, 9.5f);
        send(gyroscope, 0.25f, 2, -3);
        send(light, 120.7f);
        send(magnetic, 22.5f, -5, -40);
        send(accelerometer, 4, 5, 6);

        // Both accelerometer readings are expected in arrival order, while each other sensor
        // answers only its own reading. Light's 120.7 is expected as "120".
        assertEquals("[.51.259.75, 456]", call("n2"));
        assertEquals("[0-19.5]", call("n3"));
        assertEquals("[.252-3]", call("n4"));
        assertEquals("[120]", call("n5"));
        assertEquals("[22.5-5-40]", call("n6"));
    }

    @Test
    public void sensorListHasTheDeviceSensors() throws Exception {
        assertEquals(Arrays.asList(accelerometer, gravity), call("n7", sensorManager));
    }

    @Test
    public void dropsASecondReadingInsideTheSensorInterval() throws Exception {
        call("n0", sensorManager);
        send(accelerometer, 1, 1, 1);
        // Gravity's first event is kept even though it comes right after the accelerometer's, so
        // the interval check is per sensor. The immediate second events of both sensors are
        // expected to be dropped.
        sendNow(gravity, 1, 1, 1);
        sendNow(accelerometer, 2, 2, 2);
        sendNow(gravity, 2, 2, 2);

        Thread.sleep(60);
        // After 60 ms more, the accelerometer reading is expected to be kept while the gravity
        // reading is still dropped, so the two sensors have different intervals.
        sendNow(accelerometer, 3, 3, 3);
        sendNow(gravity, 3, 3, 3);

        assertEquals("[111, 333]", call("n2"));
        assertEquals("[111]", call("n3"));
    }

    @Test
    public void keepsAtMostFiveReadings() throws Exception {
        call("n0", sensorManager);
        // Six spaced readings are sent, and only the first five are expected, so the sixth is
        // discarded rather than replacing the oldest.
        for (int i = 1; i <= 6; i++) {
            send(accelerometer, i, 0, 0);
        }
        assertEquals("[100, 200, 300, 400, 500]", call("n2"));
    }

    @Test
    public void newStartClearsEarlierReadings() throws Exception {
        call("n0", sensorManager);
        send(accelerometer, 1, 2, 3);

        // A second n0 without n1 between is expected to leave the accelerometer history empty.
        call("n0", sensorManager);

        assertEquals("[]", call("n2"));
    }

    @Test
    public void dropsThreeValueEventWithFewerValues() throws Exception {
        call("n0", sensorManager);
        // An accelerometer event with only two values is expected to leave no reading.
        send(accelerometer, 1, 2);
        assertEquals("[]", call("n2"));
    }
}
