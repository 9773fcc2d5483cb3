/*
 * Lists the stored tags in a bottom sheet and reports the chosen tag id, or
 * Constants.UNTAGGED_LINKS from the untagged button, to a listener. That listener is the parent
 * fragment if there is one, otherwise the host context. onViewCreated builds the view model and
 * adapter, then observes the full tag list so the rows and the empty message follow each change. A
 * tag click or the untagged button calls onTagClick and then closes the sheet. onDestroyView
 * clears the adapter and observers, and onDetach drops the listener and records the last tag count
 * as a Crashlytics key and an analytics user property.
 */
package app.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.TagsTableItem
import app.links.adapter.TagsAdapter
import app.sync.AppUtils.getRepository
import app.utils.Constants
import app.session.OnTagClickListener
import app.tags.addnewtags.AddNewTagsViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalvetra.saveme.R

class TagsBottomSheetFragment : BottomSheetDialogFragment() {

    private val analytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(requireContext())
    }

    @JvmField var tagClickListener: OnTagClickListener? = null

    @JvmField var tags: List<TagsTableItem> = listOf()

    private lateinit var mAddNewTagsActivityViewModel: AddNewTagsViewModel

    lateinit var mNewTagRvAdapter: TagsAdapter

    @JvmField var emptyView: View? = null

    /**
     * Holds the last count the observer saw, as text. It stays null if no list ever arrives, and
     * then onDetach records nothing.
     */
    @JvmField var totalTags: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if neither the parent fragment nor the context
        // implements OnTagClickListener.
        tagClickListener = (parentFragment ?: context) as OnTagClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_tags_dialog, container, false)
    }

    override fun onDestroyView() {
        val recyclerView=
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsMenuList)
        recyclerView.adapter=null
        // The observer is registered with the fragment itself as owner, so it has to be removed
        // here together with the view.
        mAddNewTagsActivityViewModel.getAllTags().removeObservers(this)
        super.onDestroyView()
    }

    override fun onDetach() {
        tagClickListener=null
        totalTags?.let {
            FirebaseCrashlytics.getInstance().setCustomKey("total_tags", it)
            analytics.setUserProperty("total_tags", it)
        }
        super.onDetach()
    }

    /**
     * The view with this id in the sheet's view, or null before the view exists.
     */
    fun findViewCached(id: Int): View? = view?.findViewById(id)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /* Initialize Repository */
        val repository= requireContext().getRepository()
        /* Initialize ViewModel */
        mAddNewTagsActivityViewModel = ViewModelProvider(this, AddNewTagsViewModel.Factory(repository))
            .get(AddNewTagsViewModel::class.java)

        // Each row carries its TagsTableItem in the view tag, and a row without one is ignored on
        // click.
        mNewTagRvAdapter = TagsAdapter(tags) { itemView, position ->
            if (itemView.tag is TagsTableItem) {
                val item= itemView.tag
                item as TagsTableItem
                //Pass tagId to the attached listener
                tagClickListener?.onTagClick(item.tag_id)
                dismiss()
            }
        }
        val rvTags = requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsMenuList)
        requireView().findViewById<TextView>(R.id.btnUntaggedLinks).setOnClickListener {
            tagClickListener?.onTagClick(Constants.UNTAGGED_LINKS)
            dismiss()
        }
        var totalTags: Int = 0

        rvTags.adapter = mNewTagRvAdapter
        /* Start Observer */
        mAddNewTagsActivityViewModel.getAllTags().observe(this, Observer { list->
            totalTags= list.size
            this.totalTags = totalTags.toString()
            // With an empty list the adapter keeps its previous rows, and only the "no tags" text
            // is shown.
            if (totalTags != 0){
                    mNewTagRvAdapter.setTags(list)
                    mNewTagRvAdapter.notifyDataSetChanged()
                    requireView().findViewById<TextView>(R.id.tvNoTags).visibility= View.GONE
            }else{
                requireView().findViewById<TextView>(R.id.tvNoTags).visibility= View.VISIBLE
            }
        })
    }

}
