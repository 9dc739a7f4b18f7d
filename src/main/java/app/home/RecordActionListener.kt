/*
 * Carries out option-menu actions for a record: share, delete and edit go to the home activity,
 * and rename opens the rename dialog.
 */
package app.home

import com.belmerix.speechify2.screens.home.HomeActivity

@Suppress("ktlint:custom:libraryDeclarationsCheck")
class RecordActionListener(private val activity: HomeActivity) :
    OptionMenuFragment.OptionMenuListener {
    override fun onAction(action: OptionMenuFragment.OptionMenuAction) {
        when (action) {
            is OptionMenuFragment.OptionMenuAction.Share -> {
                activity.shareRecord(action.record)
            }
            is OptionMenuFragment.OptionMenuAction.Delete -> {
                activity.confirmDeleteRecord(action.record)
            }
            is OptionMenuFragment.OptionMenuAction.Rename -> {
                // show() commits the fragment transaction asynchronously, so setting
                // recordToRename right after it still happens before the dialog is created.
                RenameDialogFragment().show(
                    activity.supportFragmentManager,
                    HomeActivity.RENAME_DIALOG_TAG
                )
                activity.renameViewModel.recordToRename.value = action.record
            }
            is OptionMenuFragment.OptionMenuAction.Edit -> {
                activity.openEditText(action.record.id, action.position)
            }
        }
    }
}
