package yo.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import yo.app.App

/** Holds the App, whose GL view shows the landscape screen. */
class MainFragment : Fragment() {
    var app: App? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val landscapeId = requireActivity().intent.getStringExtra("landscapeId") ?: "winter"
        val app = App(this, landscapeId)
        this.app = app
        return app.glView
    }

    override fun onResume() {
        super.onResume()
        app?.glView?.onResume()
        shownHostController()?.releasePause()
    }

    override fun onPause() {
        shownHostController()?.requestPause()
        app?.glView?.onPause()
        super.onPause()
    }

    /** The landscape screen's host controller once its landscape shows: its pause requests stop the landscape and its sounds. */
    private fun shownHostController() = app?.getRenderer()?.screen?.takeIf { it.isShown }?.hostController

    override fun onDestroyView() {
        app?.dispose()
        app = null
        super.onDestroyView()
    }

    /** Makes the App again, with a new landscape screen. */
    fun reload() {
        val activity = activity ?: return
        activity.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            parentFragmentManager.beginTransaction().detach(this).commitNow()
            parentFragmentManager.beginTransaction().attach(this).commitNow()
        }
    }

    /** The debug action: a dialog that can reload the screen. */
    fun onLandscapeDoubleTouch() {
        val activity = activity ?: return
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("Debug")
                .setItems(arrayOf("Reload")) { _, _ -> reload() }
                .show()
        }
    }
}
