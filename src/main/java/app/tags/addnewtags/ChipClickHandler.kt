package app.tags.addnewtags

import android.view.View
import android.widget.HorizontalScrollView
import app.data.TagsTableItem
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity
import com.jalvetra.saveme.R

/** Adds the clicked tag to the selected chips group and scrolls that group to its end **/
class ChipClickHandler(@JvmField val activity: AddNewTagsActivity): (View, Int)->Unit {
    override fun invoke(itemView: View, position: Int) {
        // Rows carry their TagsTableItem in the view tag; position is not used.
        val selectedTag= itemView.tag as TagsTableItem
        activity.addTagChip(selectedTag.tag)
        // Posted so the scroll runs once layout includes the new chip, leaving it visible at the
        // right end.
        activity.findViewById<HorizontalScrollView>(R.id.tagsChipGroupContainerSV).post {
            activity.findViewById<HorizontalScrollView>(
                R.id.tagsChipGroupContainerSV
            ).fullScroll(View.FOCUS_RIGHT)
        }
    }
}
