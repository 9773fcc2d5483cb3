/*
 * Removes the clicked chip from tagsChipGroup and its text from the activity's tagNames.
 */
package app.tags.addnewtags

import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity
import com.jalvetra.saveme.R

class ChipRemoveListener(private val activity: AddNewTagsActivity): View.OnClickListener {

    override fun onClick(v: View) {
        val tagsChipGroup = activity.findViewById<ChipGroup>(R.id.tagsChipGroup)
        // The chip's tag must hold the view to remove, and v must be a Chip, or the casts throw.
        tagsChipGroup.removeView(v.tag as View)
        activity.tagNames.remove((v as Chip).text.toString())
    }
}
