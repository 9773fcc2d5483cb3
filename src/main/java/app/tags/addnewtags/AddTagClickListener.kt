/*
 * Adds the text stored in the tag of addNewTagTV as a new chip, then scrolls the chip row to its
 * right end.
 */
package app.tags.addnewtags

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import com.jalvetra.linkaive.views.addnewtags.AddNewTagsActivity
import com.jalvetra.saveme.R

class AddTagClickListener(private val activity: AddNewTagsActivity): View.OnClickListener {

    override fun onClick(v: View) {
        activity.addTagChip(activity.findViewById<TextView>(
            R.id.addNewTagTV
        ).tag as String)
        // post defers the scroll until the pending layout runs, so the new chip counts in the
        // scroll width.
        activity.findViewById<HorizontalScrollView>(R.id.tagsChipGroupContainerSV).post {
            activity.findViewById<HorizontalScrollView>(
                R.id.tagsChipGroupContainerSV
            ).fullScroll(View.FOCUS_RIGHT)
        }
    }
}
