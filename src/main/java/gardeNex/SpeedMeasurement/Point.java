package gardeNex.SpeedMeasurement;

/**
 * One accelerometer reading: the three axis values, as Accelerometer keeps them in lastX/Y/Z.
 */
public class Point {

    public final float x, y, z;

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
