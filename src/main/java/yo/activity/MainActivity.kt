package yo.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's start: a full-screen MainFragment showing the landscape screen. The string extra
 * "landscapeId" picks the landscape (winter unless given).
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        root.id = View.generateViewId()
        setContentView(root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(root.id, MainFragment()).commitNow()
        }
    }
}
