package app.editor.valdero.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import rs.lib.mp.locale.Translator

/**
 * The sky editing screen. It shows its title.
 */
class EditorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = Translator.translate("Erase the sky")
            setBackgroundColor(0xFFECEFF1.toInt())
        }
}
