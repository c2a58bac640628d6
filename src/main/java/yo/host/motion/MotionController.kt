/*
 * Turns rotation-vector sensor readings into a pitch and roll point that listeners read through
 * getRotation() when onUpdate fires. start() and stop() register and unregister this object with
 * the sensor manager, and readings arrive only in between.
 */
package yo.host.motion

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Point

/**
 * The device tilt from the rotation-vector sensor: rotation x is the pitch and y the roll, in
 * radians. onUpdate fires after each change.
 */
class MotionController(context: Context) : SensorEventListener {
    val onUpdate = Signal<Event>()
    private val rotation = Point()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val matrix = FloatArray(9)
    private val orientation = FloatArray(3)

    fun getRotation(): Point = rotation

    fun start() {
        // On a device without a rotation-vector sensor, start() does nothing and the rotation
        // stays at (0, 0).
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Builds a 3x3 rotation matrix in the 9 floats, and getOrientation fills azimuth, pitch
        // and roll into orientation[0..2]; the azimuth is dropped.
        SensorManager.getRotationMatrixFromVector(matrix, event.values)
        SensorManager.getOrientation(matrix, orientation)
        // The same Point is updated in place, so a caller holding the result of getRotation() sees
        // each new value.
        rotation.set(orientation[1], orientation[2])
        onUpdate.dispatch(Event("update"))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
