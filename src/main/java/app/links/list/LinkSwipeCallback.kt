/*
 * Draws a swipe-to-delete background for link rows and deletes the link once a swipe completes.
 * Dragging to reorder is off because onMove always returns false. During a swipe, onChildDraw
 * fills the uncovered strip with the fragment's secondary colour drawable. It also draws the
 * fragment's delete icon in that strip, centred vertically on the side the row leaves and clipped
 * to the strip. onSwiped reads the row's LinkAndTheirTags from the item view tag and passes it to
 * MyListFragment.deleteLink.
 */
package app.links.list

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import app.data.LinkAndTheirTags

class LinkSwipeCallback(
        private val outer: MyListFragment,
        dragDirs: Int,
        swipeDirs: Int
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val deleteIcon = outer.deleteIcon.value

        // If the icon is not loaded, no background is drawn and only the default row movement
        // runs.
        if (null != deleteIcon) {
            val itemView = viewHolder.itemView
            val itemHeight = viewHolder.itemView.height
            // The same margin above and beside the icon centres it vertically; for example, an 80
            // px row with a 48 px icon gives 16 px.
            val iconMargin = (itemHeight - deleteIcon.intrinsicHeight) / 2

            if (dX > 0) {
                // On a right swipe the strip runs from the row's left edge to dX, and the icon
                // sits one margin in from the left.
                outer.secondaryColorDrawable.setBounds(itemView.left, itemView.top, dX.toInt(), itemView.bottom)
                deleteIcon.setBounds(itemView.left + iconMargin,
                        itemView.top + iconMargin,
                        itemView.left + iconMargin + deleteIcon.intrinsicWidth,
                        itemView.bottom - iconMargin)
            } else {
                // dX is negative here, so right + dX is where the strip starts; for example, right
                // 1080 and dX -200 give 880 to 1080. A dX of 0 also lands here and gives an empty
                // strip.
                outer.secondaryColorDrawable.setBounds(itemView.right + dX.toInt(),
                        itemView.top, itemView.right, itemView.bottom)
                deleteIcon.setBounds(itemView.right - iconMargin - deleteIcon.intrinsicWidth,
                        itemView.top + iconMargin,
                        itemView.right - iconMargin,
                        itemView.bottom - iconMargin)
                deleteIcon.level = 0

            }

            outer.secondaryColorDrawable.draw(canvas)

            // save and restore bound the clip, so only the icon is cut to the revealed strip and
            // later drawing is not.
            canvas.save()
            if (dX > 0)
                canvas.clipRect(itemView.left, itemView.top, dX.toInt(), itemView.bottom)
            else
                canvas.clipRect(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            deleteIcon.draw(canvas)

            canvas.restore()
        }

        // The default handling translates the row by dX and dY.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val linkModel = viewHolder.itemView.tag as LinkAndTheirTags
        outer.deleteLink(linkModel)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

}
