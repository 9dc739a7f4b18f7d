/*
 * Shows a dialog with four record actions (share, rename, delete and edit) inside a card layout.
 * onCreateView inflates the layout, requires each button to be present, binds it, and gives every
 * button a RecordActionClickListener built from this fragment and its own integer code, from 0 to
 * 3. The record, the selected position and an OptionMenuListener are public nullable properties,
 * and OptionMenuAction models what a listener receives. onDestroy drops the listener and the
 * binding.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.google.android.material.card.MaterialCardView
import com.belmerix.speechify2.databinding.OptionMenuBinding

class OptionMenuFragment : androidx.fragment.app.DialogFragment() {

    sealed class OptionMenuAction {
        // Only Edit carries the list position; the menu, its click listener and RecordActionListener agree.
        class Delete(val record: Record) : OptionMenuAction()
        class Edit(val record: Record, val position: Int) : OptionMenuAction()
        class Rename(val record: Record) : OptionMenuAction()
        class Share(val record: Record) : OptionMenuAction()
    }

    var record: Record? = null
    var listener: OptionMenuListener? = null
    var selectedPosition: Int? = null

    /**
     * Non-null from onCreateView until onDestroy; the !! uses below depend on that order.
     */
    var binding: OptionMenuBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent and attachToRoot false, inflate returns the layout's own root, which
        // the cast at bind time needs.
        val view = inflater.inflate(
            R.layout.option_menu,
            null,
            false
        )
        // A required button missing from the layout is reported by its resource name
        fun missingView(id: Int): NullPointerException =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val deleteButton = view.findViewById<Button>(R.id.deleteButton)
            ?: throw missingView(R.id.deleteButton)
        val editButton = view.findViewById<Button>(R.id.editButton)
            ?: throw missingView(R.id.editButton)
        val renameButton = view.findViewById<Button>(R.id.renameButton)
            ?: throw missingView(R.id.renameButton)
        val shareButton = view.findViewById<Button>(R.id.shareButton)
            ?: throw missingView(R.id.shareButton)
        // Throws ClassCastException if the layout root is not a MaterialCardView.
        binding = OptionMenuBinding.bind(view as MaterialCardView)
        // DEFAULT_STATE is 0, so the codes are share 0, rename 1, delete 2 and edit 3.
        binding!!.shareButton.setOnClickListener(RecordActionClickListener(this, DEFAULT_STATE))
        binding!!.renameButton.setOnClickListener(RecordActionClickListener(this, 1))
        binding!!.deleteButton.setOnClickListener(RecordActionClickListener(this, 2))
        binding!!.editButton.setOnClickListener(RecordActionClickListener(this, 3))
        return binding!!.root
    }

    /**
     * Runs on fragment destruction rather than view destruction, so the binding outlives the view
     * until then.
     */
    override fun onDestroy() {
        super.onDestroy()
        listener = null
        binding = null
    }

    interface OptionMenuListener {
        fun onAction(action: OptionMenuAction)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
