package app.editor.valdero.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import rs.lib.mp.locale.Translator

/**
 * The editor's default screen. It shows its title.
 */
class DefaultFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = Translator.translate("Sky")
            setBackgroundColor(0xFFECEFF1.toInt())
        }
}
