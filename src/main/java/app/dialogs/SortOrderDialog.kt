/*
 * Shows a single-choice dialog for the links sort order and saves the choice in "app_preferences"
 * under "defaultLinksSortOrder", using 1 for newest first and 2 for oldest first. The stored value
 * preselects the matching row when the dialog opens. SAVE reads the checked row back and writes
 * its code, and CANCEL only closes the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.sync.AppUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SortOrderDialog : DialogFragment() {

    private val preferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items= arrayOf("Newest First", "Oldest First")
        val currentSortOrder= preferences.getInt("defaultLinksSortOrder", 1)
        // A missing key reads as 1 and selects "Newest First". Any other unknown code falls back
        // to index 1, which is "Oldest First".
        val defaultItem= when(currentSortOrder){
                1-> items.indexOf("Newest First")
                2-> items.indexOf("Oldest First")
                else-> 1
            }

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Choose Sorting Option")
            .setSingleChoiceItems(items, defaultItem, null)
            .setCancelable(true)
            .setPositiveButton("SAVE") { dialogInterface, _ ->
                val listOfChoices = (dialogInterface as AlertDialog).listView
                val position = (listOfChoices.checkedItemPosition)
                val selectedItem= listOfChoices.adapter.getItem(position)
                var sortOrder= 1
                // The row text maps back to its code, and any other text saves 1.
                sortOrder= when(selectedItem){
                    "Newest First"-> 1
                    "Oldest First"-> 2
                    else-> 1
                }
                AppUtils.putPreferenceValue(preferences, "defaultLinksSortOrder", sortOrder)
                dismiss()

            }
            .setNegativeButton("CANCEL") { _, _ ->
                dismiss()
            }
            .create()

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
