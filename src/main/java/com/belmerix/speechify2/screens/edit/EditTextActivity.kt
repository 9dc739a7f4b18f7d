package com.belmerix.speechify2.screens.edit

import android.os.Bundle
import app.ui.edit.EditTextActivityBase
import com.belmerix.speechify2.R

/**
 * Edits a record's title and page texts (Home's options menu and the listen sheet open it with the
 * record's id and the reading position). It hosts EditTextFragment, which saves through
 * ListenViewModel or cancels.
 */
class EditTextActivity : EditTextActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_text)
        if (savedInstanceState == null) {
            val fragment = EditTextFragment().apply {
                arguments = Bundle().apply {
                    putString(EditTextFragment.ARG_RECORD_ID, intent.getStringExtra("recordId"))
                    putInt(EditTextFragment.ARG_POSITION, intent.getIntExtra("position", 0))
                }
            }
            supportFragmentManager.beginTransaction().replace(R.id.editTextContainer, fragment).commitNow()
        }
    }
}
