/*
 * Connects Android motion, environment and location sensors to a pin-based connector. Assigning a
 * connector creates a fixed set of pins, attaches callbacks to the on/off pins and the GPS
 * interval pin, and then sets the five on/off pins to 1 so the sensor handlers register this
 * object as listener. The SensorManager then delivers readings to onSensorChanged. It dispatches
 * by sensor type to helpers that write the values, plus the nanosecond gap since the previous
 * event of that type, into the matching pins. Location polling runs as a Runnable on a main-looper
 * Handler, started and stopped by the interval pin through the shared handlerStop flag. OnDelete
 * tears both paths down.
 */
package gardeNex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Date;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import gardeNex.GPS.GPSTracker;

/**
 * Serves both as the tool object the host drives through IVisualTool and as the single
 * SensorEventListener registered for every sensor type, so one onSensorChanged receives all
 * readings.
 */
public class SensorTool implements IVisualTool, SensorEventListener {

    private Context mContext;
    /**
     * Latest accelerometer vector, read together with mMagnetic by getDirection to build a
     * rotation matrix; stays null until the first accelerometer event arrives.
     */
    private float[] mGravity;
    /**
     * Latest magnetic field vector for getDirection; stays null until the first magnetic field
     * event arrives.
     */
    private float[] mMagnetic ;
    private CallbackWrapper  pinRunMethod_PropertyChanged;

    private CallbackWrapper pinToggleIn_PropertyChanged;
    /**
     * While true, gpsRun does not repost itself. It starts true, so no polling happens until the
     * interval pin receives a positive value.
     */
    private boolean handlerStop = true;

    int gpsRefreshIntervall = 100;
    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    /**
     * Timestamp of the previous event per sensor type, in nanoseconds. Each helper subtracts it
     * from the new event timestamp to report the update gap, then overwrites it.
     */
    private long lastUpdateAccelerometer = 0;
    private long lastUpdateGyroscope = 0;
    private long lastUpdateMagneticField = 0;
    private long lastUpdatePressure = 0;
    private long lastUpdateLight = 0;
    /**
     * updateVelocity integrates with appliedAcceleration, the value held from the previous step,
     * and only then promotes currentAcceleration into it.
     */
    private float appliedAcceleration = 0;
    private float currentAcceleration = 0;
    float velocity = 0;

    /**
     * Bound to the main looper, so gpsRun and its pin writes run on the main thread whichever
     * thread changed the interval pin.
     */
    private Handler smoothHandler = new Handler(Looper.getMainLooper());
    private SensorManager sensorManager;
    private final GPSTracker gps;
    /**
     * Wall-clock time of the previous velocity step; updateVelocity measures elapsed milliseconds
     * against it and then moves it forward in place.
     */
    Date lastUpdate;
    /**
     * NaN marks that no accelerometer reading has been seen yet. The first reading stores its
     * magnitude here instead of updating velocity.
     */
    double calibration;
    private CallbackWrapper pinAccelerometerSensorEnabledChanged;
    private CallbackWrapper pinGyroscopeSensorEnabledChanged;
    private CallbackWrapper pinMagneticFieldSensorEnabledChanged;
    private CallbackWrapper pinLightSensorEnabledChanged;
    private CallbackWrapper pinPressureSensorEnabledChanged;
    private CallbackWrapper pinGPSRefreshIntervall;
    private Runnable gpsRun;
    public SensorTool() {
        ShowName = "SensorTool";
        ToolPath = "gardeNex.SensorTool";

        // Uses the shared application context because mContext is still null while the constructor
        // runs.
        sensorManager  = (SensorManager)SystemApplicationManager.MainContextInstance.getSystemService(Context.SENSOR_SERVICE);

        gps = new GPSTracker(SystemApplicationManager.MainContextInstance);


       // Seeds every per-sensor timestamp so the first interval computed by each helper has a
       // reference point.
       lastUpdateAccelerometer = System.nanoTime();
       lastUpdateGyroscope = System.nanoTime();
       lastUpdateMagneticField = System.nanoTime();
       lastUpdatePressure = System.nanoTime();
       lastUpdateLight = System.nanoTime();

        lastUpdate = new Date( System.currentTimeMillis() );
        calibration = Double.NaN;

        // Each wrapper forwards a pin change to the private handler of the same name and returns
        // that handler's result. The wrappers are attached to their pins in InitModulePins.
        pinAccelerometerSensorEnabledChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin p) {
                return pinAccelerometerSensorEnabledChanged(p);
            }
        };


        pinGyroscopeSensorEnabledChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin p) {
                return pinGyroscopeSensorEnabledChanged(p);
            }
        };

        pinMagneticFieldSensorEnabledChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin p) {
                return pinMagneticFieldSensorEnabledChanged(p);
            }
        };

        pinLightSensorEnabledChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin p) {
                return pinLightSensorEnabledChanged(p);
            }
        };
        pinPressureSensorEnabledChanged = new CallbackWrapper() {
            @Override
            public IPin run(IPin p) {
                return pinPressureSensorEnabledChanged(p);
            }
        };

        pinGPSRefreshIntervall = new CallbackWrapper() {
            @Override
            public IPin run(IPin p) {
                return pinGPSRefreshIntervall(p);
            }
        };

        handlerStop = true;

        // Reads the current fix and pushes latitude, longitude, speed and altitude into the GPS
        // pins. When canGetLocation is false it writes nothing. After each run it reposts itself
        // 10 ms later while handlerStop is false, so the interval value only delays the first run.
        gpsRun = new Runnable() {

            @Override
            public void run() {
            // check if GPS enabled
            if(gps.canGetLocation()){

                    gps.getLocation();
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();

                    // Speed and altitude stay 0 when the tracker has no Location object, while
                    // latitude and longitude still come from the tracker getters.
                    double speed = 0;
                    double altitude = 0;

                    if(gps.getLocation() != null) {
                        speed = gps.getLocation().getSpeed();
                        altitude = gps.getLocation().getAltitude();
                    }

                    // Skips the writes while no connector is attached. Otherwise the four pins
                    // looked up here must already exist, which InitModulePins ensures.
                    if(getModuleConnector() != null) {
                        IPin pinGpsLatitude = getModuleConnector().getPin(268632065L);
                        IPin pinGpsLongitude = getModuleConnector().getPin(268632321L);
                        IPin pinGpsSpeed = getModuleConnector().getPin(268648193L);
                        IPin pinAltitude = getModuleConnector().getPin(268648449L);
                        pinGpsLatitude.setValue(latitude);
                        pinGpsLongitude.setValue(longitude);
                        pinGpsSpeed.setValue(speed);
                        pinAltitude.setValue(altitude);
                    }


            }

                // schedule next update
                if(!handlerStop)smoothHandler.postDelayed(this, 10);
            }
        };
    }
    /**
     * Integrates velocity with the rectangle rule, using the acceleration stored on the previous
     * step, and then stores the newest reading for the next step. Example: appliedAcceleration
     * 9.81 and 200 ms since the last call give deltaVelocity 9.81 * 0.2 = 1.962.
     */
    private void updateVelocity()
    {
        Date timeNow = new Date( System.currentTimeMillis() );
        // Elapsed milliseconds. The division by 1000f below turns this into seconds, so 250 ms
        // becomes 0.25.
        long timeDelta = timeNow.getTime() - lastUpdate.getTime();
        lastUpdate.setTime(timeNow.getTime());
        float deltaVelocity = appliedAcceleration*(timeDelta/1000f);

        // getAccelerometer calls this before setting currentAcceleration, so a reading first
        // enters the sum two events after it arrives. With readings g2 and g3, the step at the
        // next event uses g2.
        appliedAcceleration = currentAcceleration;
        velocity += deltaVelocity;
    }
    /**
     * A value of 0 or below sets handlerStop and releases GPS. A run already queued still executes
     * once but does not repost. A positive value starts GPS, drops any queued run so repeated
     * changes cannot start parallel loops, and schedules the first run; 500 means the first poll
     * happens after 500 ms.
     */
    private  IPin pinGPSRefreshIntervall(IPin p)
    {
        // The pin value must be a Number: a null value or another type makes this cast or call
        // throw.
        int intrv = ((Number)p.getValue()).intValue();
        if(intrv<=0) {
            handlerStop = true;
            gps.stopUsingGPS();
        }
        else {
            handlerStop = false;
            gps.startUsingGps();
            smoothHandler.removeCallbacks(gpsRun);
            smoothHandler.postDelayed(gpsRun, intrv);
        }
        return p;
    }


    /**
     * A value of 1 (re)registers the accelerometer at the normal delay and 0 unregisters it; any
     * other value leaves the registration as it is.
     */
    private IPin pinAccelerometerSensorEnabledChanged(IPin p)
    {
        int val = ((Number)(p).getValue()).intValue();

        if(val == 1) {
            // Unregistering first means a repeated 1 restarts the listener for this sensor instead
            // of registering on top of an existing one.
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            // register listener
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_NORMAL);
        }
        else if(val == 0) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        return p;
    }


    /**
     * Applies the same 1/0 rule as the accelerometer handler, for the gyroscope.
     */
    private IPin pinGyroscopeSensorEnabledChanged(IPin p)
    {
        int val = ((Number)(p).getValue()).intValue();

        if(val == 1) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
            // register listener
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), sensorManager.SENSOR_DELAY_NORMAL);
        }
        else if(val == 0) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        }
        return p;
    }

    /**
     * Applies the same 1/0 rule, for the magnetic field sensor; its readings also feed mMagnetic.
     */
    private IPin pinMagneticFieldSensorEnabledChanged(IPin p)
    {
        int val = ((Number)p.getValue()).intValue();

        if(val == 1) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
            // register listener
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), sensorManager.SENSOR_DELAY_NORMAL );
        }
        else if(val == 0) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        }
        return p;
    }

    /**
     * Applies the same 1/0 rule, for the light sensor.
     */
    private IPin pinLightSensorEnabledChanged(IPin p)
    {
        int val = ((Number)p.getValue()).intValue();
        if(val == 1) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
            // register listener
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), sensorManager.SENSOR_DELAY_NORMAL );
        }
        else if(val == 0) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
        }
        return p;
    }


    /**
     * Applies the same 1/0 rule, for the pressure sensor, which drives both the pressure pin and
     * the altitude pin.
     */
    private IPin pinPressureSensorEnabledChanged(IPin p)
    {
        int val = ((Number)p.getValue()).intValue();
        if(val == 1) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE));
            // register listener
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), sensorManager.SENSOR_DELAY_NORMAL );
        }
        else if(val == 0) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE));
        }
        return p;
    }

    /**
     * Applies the same 1/0 rule, for the orientation sensor type. No pin callback is attached to
     * it; InitModulePins calls it directly. Its events fall into the default branch of
     * onSensorChanged.
     */
    private IPin pinOrientationSensorEnabledChanged(IPin p)
    {
        int val = ((Number)p.getValue()).intValue();
        if(val == 1) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
            // register listener
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), sensorManager.SENSOR_DELAY_NORMAL );
        }
        else if(val == 0) {
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
        }
        return p;
    }

    @Override
    public boolean ShowView()
    {
        return false;
    }

    /**
     * Creates every pin the tool reads or writes, then looks up the control pins, attaches the
     * callbacks and finally sets the on/off pins to 1. Lookups must follow creation, and callbacks
     * are attached before the values are set so the handlers can register listeners for that
     * value.
     */
    @Override
    public void InitModulePins() {

        // ModuleConnector must be non-null and a Connector instance, or this cast and the calls
        // below fail.
        Connector ownConnector = (Connector) ModuleConnector;


        // Each CreatePin call passes the owning app and connector identifiers, the pin id, its
        // type, the default value, a display label and the file type. This first pin and the
        // reference-pressure pin also pass a PinSaveType.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                255L, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
        // Accelerometer
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268620289L, PinType.Float64, 0L, "Accelerometer X Wert", SaveFileType.Configuration);
        // The accelerometer Y and Z pins, the total pin and the gap pin receive values in
        // getAccelerometer. Defaults are 0 until the first event.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268620545L, PinType.Float64, 0L, "Accelerometer Y Wert", SaveFileType.Configuration);
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268620801L, PinType.Float64, 0L, "Accelerometer Z Wert", SaveFileType.Configuration);
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268621057L, PinType.Float64, 0L, "Accelerometer Gesamt", SaveFileType.Configuration);
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268621313L, PinType.Float64, 0L, "Accelerometer Zeit f. Aktualisierung", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268621568L, PinType.Float64, 0L, "Accelerometer verfügbar?", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268621824L, PinType.Float64, 0L, "Accelerometer-Daten Aktualisierung an/aus", SaveFileType.Configuration);
      // Gyroskop
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268621825L, PinType.Float64, 0L, "Gyroskop X Wert", SaveFileType.Configuration);

        // The gyroscope Y, Z and gap pins are written by getGyroscope on every gyroscope event.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268622081L, PinType.Float64, 0L, "Gyroskop Y Wert", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268623873L, PinType.Float64, 0L, "Gyroskop Z Wert", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268624129L, PinType.Float64, 0L, "Gyroskop Zeit f. Aktualisierung", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268624384L, PinType.Float64, 0L, "Gyroskop verfügbar?", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268624640L, PinType.Float64, 0L, "Gyroskop-Daten Aktualisierung an/aus", SaveFileType.Configuration);

      // Kompass
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268624897L, PinType.Float64, 0L, "Kompass X Wert", SaveFileType.Configuration);

        // The compass Y and Z pins are written by getMagneticField. The degree pin created next is
        // written only by getDirection.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268625153L, PinType.Float64, 0L, "Kompass Y Wert", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268625409L, PinType.Float64, 0L, "Kompass Z Wert", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268647937L, PinType.Float64, 0L, "Kompass Grad", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268625665L, PinType.Float64, 0L, "Kompass Zeit f. Aktualisierung", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268625920L, PinType.Float64, 0L, "Kompass verfügbar?", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268626176L, PinType.Float64, 0L, "Kompass-Daten Aktualisierung an/aus", SaveFileType.Configuration);

        // Licht
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268627969L, PinType.Float64, 0L, "Lichtstärke in Lux", SaveFileType.Configuration);

        // getLight writes the light gap pin in nanoseconds, taken from event timestamps.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268628225L, PinType.Float64, 0L, "Lichtsensor Zeit f. Aktualisierung", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268628480L, PinType.Float64, 0L, "Lichtsensor verfügbar?", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268628736L, PinType.Float64, 0L, "Lichtsensor-Daten Aktualisierung an/aus", SaveFileType.Configuration);

        // Luftdruck
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268628993L, PinType.Float64, 0L, "Luftdruck in hpa", SaveFileType.Configuration);

        // getPressure writes the altitude pin from SensorManager.getAltitude, using the
        // reference-pressure pin created below.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268647425L, PinType.Float64, 0L, "Ungefähre Höhe über NN", SaveFileType.Configuration);


        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268629249L, PinType.Float64, 0L, "Luftdruck Zeit f. Aktualisierung", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268629504L, PinType.Float64, 0L, "Luftdruck verfügbar?", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268629760L, PinType.Float64, 0L, "Luftdruck-Daten Aktualisierung an/aus", SaveFileType.Configuration);

        // Reference sea-level pressure in hPa, defaulting to the standard atmosphere of 1013.25.
        // getPressure reads it on every pressure event, so changing it shifts the reported
        // altitude at once.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268647681L, PinType.Float64, 1013.25d, "Luftdruck über NN", SaveFileType.Configuration, PinSaveType.DataOnly);

        //Update Rate GPS
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268630017L, PinType.Int32, 0, "Aktualisierungsrate 0=aus", SaveFileType.Configuration);

        // GPS Daten
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268630272L, PinType.Int32, 0, "GPS Module verfügbar?", SaveFileType.Configuration);

        // gpsRun writes these latitude, longitude, speed and altitude pins on each poll.
        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268632065L, PinType.Float64, 0L, "Breitengrad", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268632321L, PinType.Float64, 0L, "Längengrad", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268648193L, PinType.Float64, 0L, "Geschwindigkeit v. GPS", SaveFileType.Configuration);

        CommunicationFunctions.CreatePin(ownConnector, (int) ownConnector.getAppIdentifier(), ownConnector.getIdentifier(),
                268648449L, PinType.Float64, 0L, "Höhe v. GPS", SaveFileType.Configuration);


        // Looks up the control pins just created, so these calls depend on the CreatePin calls
        // above having run.
        IPin pinAccelerometerSensorEnabled = ModuleConnector.getPin(268621824L);
        IPin pinGyroscopeSensorEnabled = ModuleConnector.getPin(268624640L);
        IPin pinMagneticFieldSensorEnabled = ModuleConnector.getPin(268626176L);
        IPin pinLightSensorEnabled = ModuleConnector.getPin(268628736L);
        IPin pinPressureSensorEnabled = ModuleConnector.getPin(268629760L);
        IPin pinGPSRefresh = ModuleConnector.getPin(268630017L);

        // Each control pin gets the wrapper that forwards to its handler. The interval pin is not
        // set here, so GPS polling stays off until that pin changes.
        pinAccelerometerSensorEnabled.addCallback(pinAccelerometerSensorEnabledChanged);
        pinGyroscopeSensorEnabled.addCallback(pinGyroscopeSensorEnabledChanged);
        pinMagneticFieldSensorEnabled.addCallback(pinMagneticFieldSensorEnabledChanged);
        pinLightSensorEnabled.addCallback(pinLightSensorEnabledChanged);
        pinPressureSensorEnabled.addCallback(pinPressureSensorEnabledChanged);
        pinGPSRefresh.addCallback(pinGPSRefreshIntervall);

        // switch all sensors on
        pinAccelerometerSensorEnabled.setValue(1);
        pinGyroscopeSensorEnabled.setValue(1);
        pinMagneticFieldSensorEnabled.setValue(1);
        pinLightSensorEnabled.setValue(1);
        pinPressureSensorEnabled.setValue(1);

        // Passes the magnetic field on/off pin, so its current value decides whether the
        // orientation sensor type is registered.
        pinOrientationSensorEnabledChanged(pinMagneticFieldSensorEnabled);
    }
    @Override
    public View getToolContainer() {
        return null;
    }
    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String toolPath) {

    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    /**
     * Assigning a connector immediately builds the pins and switches the sensors on, so this call
     * activates the tool.
     */
    @Override
    public void setModuleConnector(IConnector moduleConnector) {
        ModuleConnector = moduleConnector;

        InitModulePins();
    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String showName) {

    }

    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean showInToolBox) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
    }

    /**
     * Unregisters this listener from every sensor at once. Stopping polling needs both steps: the
     * flag keeps a run in progress from reposting, and removeCallbacks drops a run that is already
     * queued. GPS is released last.
     */
    @Override
    public void OnDelete() {
        sensorManager.unregisterListener(this);
        handlerStop = true;
        smoothHandler.removeCallbacks(gpsRun);
        gps.stopUsingGPS();
    }

    @Override
    public void setLayout() {

    }

    @Override
    public void AddInitMethod() {

    }

    /**
     * Only stores the context; sensor and GPS setup use the application-wide context instead.
     */
    @Override
    public void setContext(Context c)
    {
        this.mContext = c;
    }

    @Override
    public Context getContext() {
        return this.mContext;
    }

    // ###############################
    // Sensor Methoden

    @Override
    public void OnStop() {

    }

    /**
     * Dispatches each reading by sensor type. Types without a case, such as the orientation type,
     * are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The values are cloned so the stored vector is a snapshot kept apart from the
                // event object for later use by getDirection.
                mGravity = event.values.clone();
                getAccelerometer(event);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagnetic = event.values.clone();
                getMagneticField(event);
                break;
            case Sensor.TYPE_GYROSCOPE:
                getGyroscope(event);
                break;
            case Sensor.TYPE_LIGHT:
                getLight(event);
                break;
            case Sensor.TYPE_PRESSURE:
                getPressure(event);
              break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                getLinearAcceleration(event);
                break;
            default:
                break;
        }

    }

    private void getLinearAcceleration(SensorEvent event) {
        float[] values = event.values;

        int aktVal = 0;
        int nextVal = aktVal + 1;
    }
    /**
     * Converts the current pressure into an altitude against the reference pin and writes
     * pressure, altitude and the gap since the last pressure event. Example: reference 1013.25 hPa
     * and a reading of 1001.0 hPa give about 102 m.
     */
    private void getPressure(SensorEvent event) {
        float[] values = event.values;
        IPin p;
        p = ModuleConnector.getPin(268647681L);
        // The reference pin value must be numeric, or this line throws.
        double pressureZero = ((Number) p.getValue()).doubleValue();
        double altitude = SensorManager.getAltitude( (float)pressureZero, values[0]);


        // Event timestamps are in nanoseconds, so the interval written below is in nanoseconds
        // too.
        long time = event.timestamp;
        long interval = time - lastUpdatePressure;
        lastUpdatePressure = time;

        p = ModuleConnector.getPin(268628993L);
        IPin timeValue = ModuleConnector.getPin(268629249L);
        IPin height = ModuleConnector.getPin(268647425L);
        height.setValue(altitude);

        p.setValue(values[0]);
        timeValue.setValue(interval);
    }
    /**
     * Writes the light level in lux from values[0] and the nanosecond gap since the previous light
     * event.
     */
    private void getLight(SensorEvent event) {
        float[] values = event.values;

        long time = event.timestamp;
        long interval = time - lastUpdateLight;
        lastUpdateLight = time;

        IPin p = ModuleConnector.getPin(268627969L);
        IPin timeValue = ModuleConnector.getPin(268628225L);
        p.setValue(values[0]);
        timeValue.setValue(interval);
    }
    /**
     * Writes the three axis readings in microtesla and the nanosecond gap since the previous
     * magnetic event; the heading is computed separately in getDirection.
     */
    private void getMagneticField(SensorEvent event)
    {
        float[] values = event.values;

        long time = event.timestamp;
        long interval = time - lastUpdateMagneticField;
        lastUpdateMagneticField = time;

        float x_Val = values[0];
        float y_Val = values[1];
        float z_Val = values[2];

        IPin p = ModuleConnector.getPin(268624897L);

        IPin yPin = ModuleConnector.getPin(268625153L);
        IPin zPin = ModuleConnector.getPin(268625409L);
        IPin timePin = ModuleConnector.getPin(268625665L);


        p.setValue(x_Val);
        yPin.setValue(y_Val);
        zPin.setValue(z_Val);
        timePin.setValue(interval);




    }


    /**
     * Builds a rotation matrix from the latest gravity and magnetic vectors, takes the azimuth in
     * degrees normalised to 0 up to 360 and writes it to the compass degree pin. It needs both
     * mGravity and mMagnetic, which are set only after one event of each type.
     */
    private float getDirection()
    {
        float degrees = 0;
        IPin p;

        float rotation[] = new float[9];
        float R[] = new float[9];

        SensorManager.getRotationMatrix(rotation, null, mGravity, mMagnetic);

        // AXIS_X and AXIS_Y keep the device axes unchanged, so R ends up as a copy of the rotation
        // matrix.
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Y, R);

        float resultValues[] = new float[3];
        SensorManager.getOrientation(R, resultValues);

        // radians to degrees
        for (int i = 0; i < resultValues.length; i++) {
            // Converts radians to degrees; for example, -1.5708 rad becomes -90.
            Double angle = (resultValues[i] * 180) / Math.PI;
            resultValues[i] = angle.floatValue();
        }

 degrees = resultValues[0];
        // Only the azimuth is used, shifted into the 0 to 360 range. Example: -90 becomes 270,
        // while 45 stays 45.
        if (degrees < 0)
        {
            degrees += 360;
        }

        p = ModuleConnector.getPin(268647937L);
        p.setValue(degrees);
      return degrees;
    }

    /**
     * Writes angular speed around each axis in rad/s and the nanosecond gap since the previous
     * gyroscope event.
     */
    private void getGyroscope(SensorEvent event) {
        float[] values = event.values;

        long time = event.timestamp;
        long interval = time - lastUpdateGyroscope;
        lastUpdateGyroscope = time;

        float x_Val = values[0];
        float y_Val = values[1];
        float z_Val = values[2];

        IPin p = ModuleConnector.getPin(268621825L);
        IPin yPin = ModuleConnector.getPin(268622081L);
        IPin zPin = ModuleConnector.getPin(268623873L);
        IPin timePin = ModuleConnector.getPin(268624129L);

        p.setValue(x_Val);
        yPin.setValue(y_Val);
        zPin.setValue(z_Val);
        timePin.setValue(interval);
    }

    /**
     * Computes the total magnitude g including gravity and a gravity-free magnitude sqrt(g² - G²),
     * where G is 9.80665. It feeds the velocity estimate and writes axes, magnitude and gap to the
     * pins. Example: axes (3, 4, 12) give g = 13, then 169 - 96.17 = 72.83, so about 8.53.
     */
    private void getAccelerometer(SensorEvent event)
    {
        float[] values = event.values;

        float x_Val = values[0];
        float y_Val = values[1];
        float z_Val = values[2];

        // raw (absolut, incl. gravity)
        double g = Math.sqrt(
                  Math.pow(x_Val, 2)
                + Math.pow(y_Val, 2)
                + Math.pow(z_Val, 2));

        // relative, excl. gravity
        double accelMagnitude =
                Math.pow(g, 2) // pure acceleration
                        - Math.pow(SensorManager.GRAVITY_EARTH, 2); // minus gravity
        // When the total is below one g, for example 9.0, g² - G² is negative and its square root
        // would be NaN, so it is clamped to 0.
        if (accelMagnitude < 0)
            accelMagnitude = 0;
        accelMagnitude = Math.sqrt(accelMagnitude);


        // The first reading only sets calibration. From the second reading on, velocity is
        // integrated before the new magnitude is stored.
        if(Double.isNaN(calibration)) {
            calibration = g;
        }
        else
        {
            updateVelocity();
            currentAcceleration = (float)g;
        }
        // The gap is measured in event-timestamp nanoseconds.
        long time = event.timestamp;
        long interval = time - lastUpdateAccelerometer;
        lastUpdateAccelerometer = time;

        // Skips the pin writes while no connector is attached.
        if(ModuleConnector != null) {

            IPin p = ModuleConnector.getPin(268620289L);
            IPin yPin = ModuleConnector.getPin(268620545L);
            IPin zPin = ModuleConnector.getPin(268620801L);
            IPin gesPin = ModuleConnector.getPin(268621057L);
            IPin timePin = ModuleConnector.getPin(268621313L);


            p.setValue(x_Val);
            yPin.setValue(y_Val);
            zPin.setValue(z_Val);
            // The total pin receives the gravity-removed magnitude, not g; a device lying still
            // reports about 0.
            gesPin.setValue(accelMagnitude);
            timePin.setValue(interval);
        }

    }

    /**
     * Accuracy changes are ignored; readings are written regardless of their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
