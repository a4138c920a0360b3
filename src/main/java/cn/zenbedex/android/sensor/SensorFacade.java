/*
 * Thin static wrappers that forward sensor start, stop, reading and listing calls to
 * SensorCollector, passing the SensorManager through where one is needed.
 */
package cn.zenbedex.android.sensor;

import android.hardware.SensorManager;

import cn.zenbedex.android.sensor.collect.SensorCollector;

import java.util.List;

public class SensorFacade {

    /**
     * Restarting clears the buffered readings and replaces the listener, as
     * SensorCollector.startSensors does.
     */
    private static void n0(SensorManager sensorManager) {
        SensorCollector.startSensors(sensorManager);
    }

    private static void n1(SensorManager sensorManager) {
        SensorCollector.stopSensors(sensorManager);
    }

    private static String n2() {
        return SensorCollector.getAccelerometerData();
    }

    private static String n3() {
        return SensorCollector.getGravityData();
    }

    private static String n4() {
        return SensorCollector.getGyroscopeData();
    }

    private static String n5() {
        return SensorCollector.getLightData();
    }

    private static String n6() {
        return SensorCollector.getMagneticData();
    }

    /**
     * Lists every sensor the manager reports, not only the types that get recorded.
     */
    private static List n7(SensorManager sensorManager) {
        return SensorCollector.getSensorList(sensorManager);
    }
}
