package app.editor.valdero.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import rs.lib.mp.locale.Translator
import valdero.navigation.EditorNavigator
import yo.app.R

/**
 * A screen the editor has no page of its own for: its title on a toolbar, whose forward item moves
 * the editor on through the activity's navigator.
 */
abstract class PlaceholderFragment(private val title: String) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFECEFF1.toInt())
            addView(Toolbar(context).apply {
                id = R.id.toolbar
                setBackgroundColor(0xFF37474F.toInt())
                title = Translator.translate(this@PlaceholderFragment.title)
                inflateMenu(R.menu.sky_eraser_forward)
                setOnMenuItemClickListener {
                    (requireActivity() as EditorNavigator.Owner).navigator.forward()
                    true
                }
            })
        }
}
