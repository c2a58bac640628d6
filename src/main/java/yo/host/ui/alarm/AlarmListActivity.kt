package yo.host.ui.alarm

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The alarm clock's list of alarms; no alarm is set here, so it tells so. */
class AlarmListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Alarms"
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(this).apply { text = "Alarms" })
        layout.addView(TextView(this).apply { text = "No alarms" })
        setContentView(layout)
    }
}
