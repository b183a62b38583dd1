/*
 * Drives the phone sensor tool under Robolectric. Each test registers shadow sensors, launches the
 * app through AppHost, feeds readings and GPS fixes through the sensor and location shadows, and
 * reads the results back from the tool's connector pins. Sensor readings show in the pins without
 * running the looper. GPS fixes are only checked after host.run has advanced the main looper. The
 * first test uses the sensor app that the launch makes. The second makes its own app 300 with the
 * same module and covers gravity removal, the reference pressure and stopping GPS.
 */
package gardeNex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app, which makes the sensor app 92
public class SensorToolTest {

    /**
     * Pin identifiers on the tool's connector that are read or written more than once; pins used a
     * single time are written inline.
     */
    private static final long ACCEL_X = 268620289L, ACCEL_TOTAL = 268621057L, ACCEL_INTERVAL = 268621313L, LIGHT = 268627969L,
            LIGHT_ON = 268628736L, PRESSURE = 268628993L, HEIGHT = 268647425L, PRESSURE_ZERO = 268647681L, GPS_RATE = 268630017L,
            LATITUDE = 268632065L, LONGITUDE = 268632321L;

    /**
     * Robolectric's sensor manager; a sensor exists for the app only once it has been added
     * through this manager's shadow.
     */
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    /** The phone's sensor of this type. */
    private Sensor sensor(int type) {
        // Every call makes and registers a new sensor, and each test adds its sensors before it
        // launches the app.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /** A reading of the sensor, delivered to the listeners registered for it. */
    private void send(Sensor sensor, long timestamp, float... values) {
        // Only listeners registered for this very sensor receive the event. The timestamp is in
        // nanoseconds, and the interval pin takes the difference between two of them.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(timestamp).build(), sensor);
    }

    private static double value(Connector c, long pin) {
        // Pins may hold any Number type, so each value is widened to double and every assertion
        // compares with a tolerance.
        return ((Number) c.getPin(pin).getValue()).doubleValue();
    }

    @Test
    public void aSensorAppPutsThePhoneSensorsAndGpsIntoItsPins() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensor(Sensor.TYPE_GYROSCOPE);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        Sensor pressure = sensor(Sensor.TYPE_PRESSURE);
        AppHost host = new AppHost();
        host.launch();
        // The connector at id 4096 of app 92, which the launch created.
        Connector tool = (Connector) SystemApplicationManager.GetConnectorId(92, 4096);

        // Each sensor gets one reading at timestamp 5, and each reading lands in its pins without
        // any looper run.
        send(accelerometer, 5, 3, 4, 12);
        send(gyroscope, 5, 0.5f, -1, 2);
        send(magnetic, 5, 20, -5, 40);
        send(light, 5, 250);
        send(pressure, 5, 1013.25f);
        assertEquals(3, value(tool, ACCEL_X), 1e-6);
        assertEquals(4, value(tool, 268620545L), 1e-6);
        assertEquals(12, value(tool, 268620801L), 1e-6);
        // The total leaves gravity out of the vector length: 3, 4, 12 has length 13, and sqrt(169
        // − 9.80665²) = sqrt(72.83) ≈ 8.53.
        assertEquals(Math.sqrt(169 - SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH), value(tool, ACCEL_TOTAL), 1e-4);
        assertEquals(0.5, value(tool, 268621825L), 1e-6);
        assertEquals(-1, value(tool, 268622081L), 1e-6);
        assertEquals(2, value(tool, 268623873L), 1e-6);
        assertEquals(20, value(tool, 268624897L), 1e-6);
        assertEquals(40, value(tool, 268625409L), 1e-6);
        assertEquals(250, value(tool, LIGHT), 1e-6);
        assertEquals(1013.25, value(tool, PRESSURE), 1e-3);
        // A reading of exactly 1013.25 hPa gives a height of 0.
        assertEquals(0, value(tool, HEIGHT), 1e-3);

        // switched off, the light sensor no longer writes its pin
        CommunicationFunctions.WritePinValue(tool, 92, 4096L, LIGHT_ON, 0);
        send(light, 9, 900);
        // The 900 reading is not taken, so the pin keeps 250.
        assertEquals(250, value(tool, LIGHT), 1e-6);
        // the accelerometer has an on/off pin of its own, beside its availability pin
        CommunicationFunctions.WritePinValue(tool, 92, 4096L, 268621824L, 0);
        // With that pin at 0 the new x value 6 is dropped, and the pin keeps 3.
        send(accelerometer, 9, 6, 4, 12);
        assertEquals(3, value(tool, ACCEL_X), 1e-6);

        LocationManager locations = (LocationManager) SystemApplicationManager.MainContextInstance.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled on the shadow and a rate of 100 is written before the fix is
        // simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CommunicationFunctions.WritePinValue(tool, 92, 4096L, GPS_RATE, 100);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.137);
        here.setLongitude(11.575);
        here.setSpeed(12.5f);
        here.setAltitude(519);
        shadowOf(locations).simulateLocation(here);
        // The fix is checked only after the main looper has run; 300 ms is three of AppHost's 100
        // ms steps.
        host.run(300);
        assertEquals(48.137, value(tool, LATITUDE), 1e-9);
        assertEquals(11.575, value(tool, LONGITUDE), 1e-9);
        // Speed and altitude come from the same fix as the position.
        assertEquals(12.5, value(tool, 268648193L), 1e-6);
        assertEquals(519, value(tool, 268648449L), 1e-6);
        host.stop();
    }

    @Test
    public void accelerationLeavesOutGravityHeightFollowsTheReferencePressureAndGpsStopsAtRateZero() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor pressure = sensor(Sensor.TYPE_PRESSURE);
        AppHost host = new AppHost();
        host.launch();
        // Makes its own sensor app 300 with the sensor module, so this test does not rely on the
        // app that the launch made.
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(300, "Sensoren", 4096L, "gardeNex.SensorTool");
        Connector tool = (Connector) SystemApplicationManager.GetConnectorId(300, 4096);

        // at rest (below gravity as well) the acceleration is 0; the interval is the time between readings in ns
        send(accelerometer, 1000, 0, 0, SensorManager.GRAVITY_EARTH);
        assertEquals(0, value(tool, ACCEL_TOTAL), 1e-6);
        // A length of 5 is below gravity, and the test expects 0 rather than a negative value.
        send(accelerometer, 1400, 0, 0, 5);
        assertEquals(0, value(tool, ACCEL_TOTAL), 1e-6);
        // 1400 − 1000 ns between the two readings gives 400.
        assertEquals(400, value(tool, ACCEL_INTERVAL), 1e-6);

        send(pressure, 1, 900);
        // Barometric height against 1013.25 hPa: 44330 × (1 − (900/1013.25)^(1/5.255)) ≈ 44330 ×
        // 0.0223 ≈ 989 m, checked to within 0.5 m.
        assertEquals(44330 * (1 - Math.pow(900 / 1013.25, 1 / 5.255)), value(tool, HEIGHT), 0.5);
        // Setting the pin directly, not through the protocol, moves the reference to 900 hPa, so
        // the next 900 reading gives 0.
        tool.getPin(PRESSURE_ZERO).setValue(900.0);
        send(pressure, 2, 900);
        assertEquals(0, value(tool, HEIGHT), 1e-3);

        LocationManager locations = (LocationManager) SystemApplicationManager.MainContextInstance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A rate of 50 starts GPS updates; the fix at 52.52 shows after 200 ms of looper time.
        tool.getPin(GPS_RATE).setValue(50);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        shadowOf(locations).simulateLocation(here);
        host.run(200);
        assertEquals(52.52, value(tool, LATITUDE), 1e-9);
        // With the rate at 0 the looper runs 100 ms before the new fix is simulated, and after
        // another 200 ms the latitude is still 52.52.
        tool.getPin(GPS_RATE).setValue(0);
        host.run(100);
        here.setLatitude(53.55);
        shadowOf(locations).simulateLocation(here);
        host.run(200);
        assertEquals(52.52, value(tool, LATITUDE), 1e-9);
        host.stop();
    }
}
