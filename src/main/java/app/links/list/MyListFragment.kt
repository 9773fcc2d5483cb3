/*
 * Shows the saved links in a RecyclerView fed by LiveData from a LinksViewModel and its
 * repository, and switches that list between the full list, a text search, one tag's links and
 * untagged links according to a marker string kept in the search field's view tag. onViewCreated
 * builds the adapter, swipe helper and listeners and loads the list in the saved sort order, and
 * onDestroyView undoes those registrations. showLinks keeps one list source observed through
 * linksObserver at a time. Swipe deletion, snackbar undo, item clicks and text changes are handled
 * by helper classes that receive this fragment or a holder of it and reach its state through
 * public fields and the static companion functions.
 */
package app.links.list

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.LinkAndTheirTags
import app.data.TagsTableItem
import app.links.adapter.LinksAdapter
import app.session.SpacingItemDecoration
import app.session.OnTagClickListener
import app.sync.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalvetra.saveme.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyListFragment : Fragment(), OnTagClickListener {
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, where views and
     * LiveData observers may be touched.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Added in onViewCreated and setSearchMode(true), removed in onDestroyView and
     * setSearchMode(false); lazy so one instance serves both add and remove.
     */
    private val searchTextWatcher by lazy { SearchTextWatcher(SearchFragmentHolder(this)) }
    val itemTouchHelper by lazy {
        // Zero drag directions, so items can only be swiped left or right; the same lazy instance
        // is attached in onViewCreated and detached in deleteLink.
        ItemTouchHelper(LinkSwipeCallback(this, 0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT))
    }
    /**
     * A Lazy object rather than a delegate, so callers read deleteIcon.value; the first read needs
     * the fragment to be attached because of requireContext.
     */
    val deleteIcon = lazy {
        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_delete_new_48dp)
    }
    val secondaryColorDrawable by lazy {
        ColorDrawable(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_secondary
            )
        )
    }
    /**
     * The same list instance is handed to LinksAdapter in onViewCreated, and deleteLink looks up
     * positions in it.
     */
    @JvmField var links: MutableList<LinkAndTheirTags> = ArrayList()
    val preferences by lazy {
        // Holds "defaultLinksSortOrder", read with a default of 1 in onViewCreated and
        // updateEmptyState.
        requireContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }
    private lateinit var linksAdapter: LinksAdapter
    private val analytics by lazy {
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        firebaseAnalytics
    }
    private lateinit var viewModel: LinksViewModel
    /**
     * Set by onTagClick and read by SearchTextRunnable when the marker is "isForTag".
     */
    private var selectedTag: TagsTableItem? = null
    /**
     * parentLayout and removingView are cleared together by removeViewAnimated, which acts only
     * while both are set.
     */
    var parentLayout: ViewGroup? = null
    var removingView: View? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // RecyclerView also calls onScrolled with dx and dy of 0 after a layout change, so the
            // dy check keeps a plain relayout from removing the view; horizontal-only movement is
            // ignored too.
            if (dy != 0) {
                // User is scrolling, remove the view immediately
                removeViewAnimated()
            }
        }
    }

    private fun removeViewAnimated() {
        // Clearing both fields inside the lock makes a second call, such as from a later scroll
        // event, a no-op.
        synchronized(this) {
            if (parentLayout != null && removingView != null) {
                val context = parentLayout?.context
                if (context != null) {
                    val animationOut = AnimationUtils.loadAnimation(context, R.anim.move_out_to_bottom)
                    removingView?.startAnimation(animationOut)
                }
                parentLayout?.removeView(removingView)
                parentLayout = null
                removingView = null
            }
        }
    }

    @JvmField var isDeleting = false
    @JvmField var isSearchMode = false
    fun deleteLink(linkItem: LinkAndTheirTags) {
        // isDeleting lets only one deletion snackbar be pending at a time; swiping is switched off
        // for the same period.
        if (!isDeleting) {
            isDeleting = true
            itemTouchHelper.attachToRecyclerView(null)
            // Taken from links before anything is removed so the undo listener can put the item
            // back where it was; indexOf gives -1 when the item isn't in the list.
            val position = links.indexOf(linkItem)
            val snackbar = Snackbar.make(
                requireView().findViewById<CoordinatorLayout>(R.id.coordinatorForSnackBarMyList),
                "Link deleted",
                Snackbar.LENGTH_LONG
            )

            // Add deletion callback
            snackbar.addCallback(UndoDeleteCallback(this, linkItem, snackbar))

            // Add undo action
            snackbar.setAction("UNDO", LinkRestoreClickListener(this, position, linkItem))

            // Show the snackbar
            snackbar.show()
        }
    }


    /**
     * One instance is kept so showLinks can detach it from the previous source before observing a
     * new one.
     */
    private val linksObserver by lazy { LinkListObserver<List<LinkAndTheirTags>>(ListFragmentHolder(this)) }

    @JvmField var progressBarContainer: FrameLayout? = null
    // The Filter Runnable
    @JvmField val searchRunnable = SearchTextRunnable()
    /**
     * Registered recursively on the activity's fragment manager in onViewCreated.
     */
    private val sortOrderCallbacks by lazy { SortOrderCallbacks(this) }
    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_my_list_home, container, false)
    }

    /**
     * When set, the count is sent to Crashlytics and Analytics as "total_links" in onDestroyView.
     */
    @JvmField var totalLinksCount: String? = null
    override fun onDestroyView() {
        // Clearing the adapter and scroll listener here lets the RecyclerView drop its references
        // to this fragment's helpers while the view goes away.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyList).adapter = null
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyList).removeOnScrollListener(scrollListener)
        viewModel.getLinkTagPairs().removeObservers(this)
        viewModel.repository.getAllLinkTagPairsOldestFirstAsync().removeObservers(this)
        // Paired with onViewCreated, so a recreated view doesn't register them twice.
        requireActivity().supportFragmentManager.unregisterFragmentLifecycleCallbacks(sortOrderCallbacks)
        searchEditText?.removeTextChangedListener(searchTextWatcher)
        totalLinksCount?.let { count1->
            FirebaseCrashlytics.getInstance().setCustomKey("total_links", count1)
            analytics.setUserProperty("total_links", count1)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        // The view model must exist before loadLinks runs below, since both list sources come from
        // it.
        val repository = AppUtils.getRepository(requireContext())
        viewModel = ViewModelProvider(
            this,
            LinksViewModel.LinksViewModelFactory(repository)
        ).get(LinksViewModel::class.java)

        // Both views are looked up in the activity's layout, not the fragment's, so they outlive
        // this fragment's view.
        searchEditText = requireActivity().findViewById(R.id.etSearchLinks)
        progressBarContainer = requireActivity().findViewById(R.id.progressBarContainer)
        progressBarContainer?.let { AppUtils.setVisible(it) }
        linksAdapter = LinksAdapter(
            links,
            LinkItemClickHandler(this),
            LinkItemMenuHandler(this)
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyList).apply {
            addItemDecoration(
                SpacingItemDecoration(
                    requireContext()
                )
            )
            itemTouchHelper.attachToRecyclerView(this)
            addOnScrollListener(scrollListener)
            adapter = linksAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList).setOnRefreshListener(
            RefreshListener(this)
        )
        // A value of 2 selects the oldest-first query in loadLinks; anything else uses the view
        // model's default list.
        val sortOrder =
            preferences.getInt("defaultLinksSortOrder", 1)
        loadLinks(sortOrder)
        // The true flag makes the callbacks cover child fragments too.
        requireActivity().supportFragmentManager.registerFragmentLifecycleCallbacks(sortOrderCallbacks, true)
        searchEditText?.addTextChangedListener(searchTextWatcher)
    }

    private var emptyView: View? = null

    /**
     * Only the first true flag counts, in parameter order: with isEmptySearch and isNoResults both
     * true, the empty-search prompt is shown. With all flags false it just hides the empty view
     * and shows the list again.
     */
    private fun updateEmptyState(
        isEmptyList: Boolean = false,
        isEmptySearch: Boolean = false,
        isNoResults: Boolean = false,
        isLinksLoad: Boolean = false
    ) {

        // Removing the previous empty view first keeps at most one of them in the layout.
        requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL)
            .removeView(emptyView) // Remove previous empty view if any

        if (isEmptyList) {
            val title = getString(R.string.empty_view_my_list_empty_title)
            val message = getString(R.string.empty_view_my_list_empty_message)
            emptyView = AppUtils.createEmptyViewDefault(
                title,
                message,
                requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL)
            )
            AppUtils.setGone(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList))
            requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL).addView(emptyView)
        } else if (isEmptySearch) {
            val title = getString(R.string.empty_view_search_empty_title)
            val message = getString(R.string.empty_view_search_empty_message)
            emptyView = AppUtils.createEmptyViewDefault(
                title,
                message,
                requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL)
            )
            AppUtils.setGone(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList))
            requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL).addView(emptyView)
        } else if (isNoResults) {
            // Trims spaces and control characters so the title echoes the query as it is searched.
            val trimmedText = searchEditText?.text.toString().trim { it <= ' ' }
            val title = "No results for - $trimmedText"
            val message = "There are no items matching your search criteria."
            emptyView = AppUtils.createEmptyViewDefault(
                title,
                message,
                requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL)
            )
            AppUtils.setGone(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList))
            requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL).addView(emptyView)

        } else if (isLinksLoad) {
            requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL).removeView(emptyView)
            AppUtils.setVisible(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList))
            // Reloads in the saved sort order, the same way onViewCreated does.
            val sortOrder =
                preferences.getInt("defaultLinksSortOrder", 1)
            loadLinks(sortOrder)
        } else {
            requireView().findViewById<FrameLayout>(R.id.rootLayoutMyListFL).removeView(emptyView)
            AppUtils.setVisible(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshRVMyList))

        }
    }


    @JvmField var searchEditText: EditText? = null
    override fun onTagClick(tagId: Long) {
        // Ids above 0 are real tags; 0 or below means the untagged-links filter.
        if (tagId > NO_TAG_ID) {
            // The marker is set before setText, so anything reacting to the text change already
            // sees the tag mode; the field is disabled so the user can't edit the tag name.
            viewModel.repository.getTagForIdAsync(tagId).observe(this, Observer { tag ->
                searchEditText?.tag = "isForTag"
                selectedTag = tag
                tag?.let {
                    searchEditText?.setText(it.tag)
                    searchEditText?.isEnabled = false
                }
            })
        } else {
            searchEditText?.tag = "isForUntaggedLinks"
            selectedTag = null
            searchEditText?.setText("Untagged Links")
            searchEditText?.isEnabled = false
        }
    }

    /**
     * Entering search mode clears and enables the field and shows the empty-search prompt until
     * text is typed; leaving it clears and disables the field and reloads the full list.
     */
    fun setSearchMode(isSearch: Boolean) {
        isSearchMode = isSearch
        if (isSearch) {
            searchEditText?.tag = "isForSearch"
            searchEditText?.text?.clear()
            searchEditText?.isEnabled = true
            searchEditText?.addTextChangedListener(searchTextWatcher)
            updateEmptyState(isEmptySearch = true)
        } else {
            searchEditText?.tag = null
            searchEditText?.text?.clear()
            searchEditText?.isEnabled = false
            searchEditText?.removeTextChangedListener(searchTextWatcher)
            updateEmptyState(isLinksLoad = true)
        }
    }

    fun loadLinks(sortOrder: Int?) {
        // The progress container is shown here; hiding it happens in whatever handles the list
        // result.
        progressBarContainer?.let { AppUtils.setVisible(it) }
        if (sortOrder == 2) {
            // Observed with viewLifecycleOwner, so delivery stops once the view is destroyed.
            showLinks(viewModel.repository.getAllLinkTagPairsOldestFirstAsync(), viewLifecycleOwner)
        } else {
            showLinks(viewModel.getLinkTagPairs(), viewLifecycleOwner)
        }
    }

    /**
     * shownLinks is the source currently feeding linksObserver; tagLinkIds is the pending list of
     * link ids for a selected tag.
     */
    private var shownLinks: LiveData<List<LinkAndTheirTags>>? = null
    private var tagLinkIds: LiveData<List<Long>>? = null

    /**
     * Only the latest source of the list stays observed, so an earlier query or sort order can't
     * overwrite it.
     */
    private fun showLinks(source: LiveData<List<LinkAndTheirTags>>, owner: LifecycleOwner) {
        shownLinks?.removeObserver(linksObserver)
        shownLinks = source
        source.observe(owner, linksObserver)
    }

    /**
     * The view with this id in the fragment's view, or null before the view exists.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * These static functions expose private members and updateEmptyState to the helper classes
     * that hold a reference to this fragment.
     */
    companion object {
        private const val NO_TAG_ID = 0

        // Static forms for the Java and Kotlin helpers of this fragment. The mask marks the
        // flags left at their default (false), which the callers already pass as false.
        @JvmStatic
        fun updateEmptyState(fragment: MyListFragment, isEmptyList: Boolean, isEmptySearch: Boolean,
                             isNoResults: Boolean, isLinksLoad: Boolean, mask: Int) =
            fragment.updateEmptyState(isEmptyList, isEmptySearch, isNoResults, isLinksLoad)

        @JvmStatic
        fun getLinksAdapter(fragment: MyListFragment) = fragment.linksAdapter

        @JvmStatic
        fun getViewModel(fragment: MyListFragment) = fragment.viewModel

        @JvmStatic
        fun removeViewAnimated(fragment: MyListFragment) = fragment.removeViewAnimated()
    }

    inner class SearchTextRunnable :
        Runnable {
        override fun run() {
            // A query that is empty after trimming does nothing, so the list stays as it was.
            val query = searchEditText?.text.toString().trim { it <= ' ' }
            if (AppUtils.isNotEmpty(query)) {
                val tag = searchEditText?.tag
                when {
                    tag == "isForTag" -> {
                        // Observers of an earlier tag's id query are removed first, so only the
                        // latest tag's ids can replace the list.
                        selectedTag?.let { tag ->
                            tagLinkIds?.removeObservers(this@MyListFragment)
                            tagLinkIds = viewModel.repository.getAllLinkIdsForTagId(tag.tag_id)
                            tagLinkIds?.observe(
                                    this@MyListFragment,
                                    LinkIdsObserver(tag)
                                )
                        }
                    }

                    tag == "isForSearch" -> {
                        showLinks(viewModel.repository.searchLinksLikeAsync(query), this@MyListFragment)
                    }

                    tag == "isForUntaggedLinks" -> {
                        // A fresh LiveData is filled from the IO dispatcher through the view model
                        // with postValue, since setValue is not allowed off the main thread;
                        // showLinks is attached at once and receives the list when it is posted.
                        val untaggedLinksLiveData =
                            MutableLiveData<List<LinkAndTheirTags>>()
                        viewModel.launch(Dispatchers.IO) {
                            untaggedLinksLiveData.postValue(
                                viewModel.repository.getAllUntaggedLinks()
                            )
                        }
                        showLinks(untaggedLinksLiveData, this@MyListFragment)
                    }

                    else -> {}
                }
            }

        }

        inner class LinkIdsObserver(private val linkTag: TagsTableItem) :
            Observer<List<Long>> {
            /**
             * Turns the first list of ids into a query for those links and their tags, then stops
             * listening, so later changes to the tag's ids don't start new queries.
             */
            override fun onChanged(linkIds: List<Long>) {
                showLinks(viewModel.repository.getAllLinkAndTheirTags(linkIds), this@MyListFragment)
                // Each call of the query makes a new LiveData, so the observed one is kept.
                tagLinkIds?.removeObserver(this)
            }
        }
    }
}
