/*
 * Screen for choosing the tags of one link, whose id arrives as an intent extra. onCreate builds
 * the view model from the app repository. It observes the link's tag pairs and the full tag list
 * through helper observer classes, and it hands the activity itself to each click, chip and
 * text-input helper. Those helpers share the public fields (linkId, tagNames, tagIds, tagPairs,
 * tagsHolder, emptyView) as their common state. addTagChip places a closable chip in the chip
 * group and records its name in tagNames. getNewTagRvAdapter only works after onCreate has
 * assigned the lateinit adapter.
 */
package com.jalvetra.linkaive.views.addnewtags

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.LinkAndTheirTags
import app.data.TagsTableItem
import app.links.adapter.TagsAdapter
import app.session.SlideTransitionActivity
import app.sync.AppUtils
import app.tags.addnewtags.AddNewTagsViewModel
import app.tags.addnewtags.AddTagClickListener
import app.tags.addnewtags.ChipClickHandler
import app.tags.addnewtags.ChipRemoveListener
import app.tags.addnewtags.InitialTagsObserver
import app.tags.addnewtags.SaveTagsClickListener
import app.tags.addnewtags.TagInputHost
import app.tags.addnewtags.TagInputWatcher
import app.tags.addnewtags.TagListObserver
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalvetra.saveme.R

class AddNewTagsActivity : SlideTransitionActivity() {

    /**
     * Lazy, so TagInputHost wraps the activity only when onCreate first reads the watcher.
     */
    private val textWatcher by lazy {
        TagInputWatcher(TagInputHost(this))
    }

    @JvmField var emptyView :View?=null
    lateinit var viewModel: AddNewTagsViewModel
    private lateinit var newTagRvAdapter: TagsAdapter
    @JvmField var tagsHolder: LinkAndTheirTags?=null

    /**
     * -1 stands for no link and is also the fallback when the extra is missing.
     */
    @JvmField var linkId =  -1L

  /**
   * The names of the chips already shown. addTagChip reads it to skip duplicates, and the factory
   * builds an empty list on first access.
   */
  val tagNames: MutableList<String> by lazy(NewTagNamesFactory)
    private object NewTagNamesFactory : () -> MutableList<String> {
        override fun invoke() = mutableListOf<String>()
    }
  /**
   * Exposed as the Lazy itself rather than delegated, so callers go through tagIds.value, which
   * creates the list on first read.
   */
  @JvmField val tagIds: Lazy<MutableList<Long>> = lazy(TagIdsFactory)
    private object TagIdsFactory : () -> MutableList<Long> {
        override fun invoke() = mutableListOf<Long>()
    }

    @JvmField var tagPairs : List<TagsTableItem> = listOf()

    /** The view with this id in the layout, for the Java helpers. */
    fun findViewCached(id: Int): View? = findViewById(id)

    /** Adds a chip for the tag, as [Companion.addTagChip] does. */
    fun addTagChip(tag: String) = addTagChip(this, tag)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_tags)


        findViewById<Toolbar>(R.id.toolbarAddTag).also {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = "Add Tags"
        }
        val factory = AddNewTagsViewModel.Factory(AppUtils.getRepository(this))
        viewModel = ViewModelProvider(this,factory).get(AddNewTagsViewModel::class.java)

         // A missing extra gives -1, and that value still goes to the repository query below.
         linkId = intent.getLongExtra("EXTRAS_LINK_ID",-1)
        val liveTagLinkPairs = viewModel.repository.getLinkTagPairsForAsync(linkId)
        // Observed with the activity as lifecycle owner, so updates stop when it is destroyed.
        liveTagLinkPairs.observe(this,InitialTagsObserver(this))

        findViewById<Button>(R.id.saveTagsToolbarBTN).also {
            // The save button starts enabled and fully opaque.
            it.isEnabled = true
            it.alpha = 1f
        }.setOnClickListener(SaveTagsClickListener(this))

        findViewById<TextView>(R.id.addNewTagTV).also {
            AppUtils.setGone(it)
        }.setOnClickListener(AddTagClickListener(this))

        findViewById<EditText>(R.id.enterNewTagET).addTextChangedListener(textWatcher)


            // The adapter gets the list that tagPairs holds right now, empty unless set earlier.
            // Assigning a new list to the field later does not by itself change what the adapter
            // was given.
            newTagRvAdapter = TagsAdapter(tagPairs,
                ChipClickHandler(this)
            )

                findViewById<RecyclerView>(R.id.recyclerViewAddNewTagsList).adapter = newTagRvAdapter

            viewModel.allTags.observe(this,TagListObserver(this))

    }



    override fun onDestroy() {
        // Detaches the adapter and drops the allTags observers before the base teardown runs.
        findViewById<RecyclerView>(R.id.recyclerViewAddNewTagsList).adapter = null
        viewModel.allTags.removeObservers(this)
        super.onDestroy()
    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow goes through onBackPressed, but the call still falls through to super and
        // returns its result.
        if(item?.itemId == android.R.id.home){
            onBackPressed()
        }
        return   super.onOptionsItemSelected(item)

    }


    companion object{

        @JvmStatic
        fun createIntent(mContext : Context,linkId : Long, clearTask : Boolean) : Intent{
            val intent = Intent(mContext,AddNewTagsActivity::class.java)
            intent.putExtra("EXTRAS_LINK_ID",linkId)
            // With clearTask, the screen opens as a new task, stays out of history and is excluded
            // from recents. The API 11 check passes on every newer device.
            if(clearTask){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            }
            return intent
        }

        /** Adds a closable chip for the tag unless it is already present, then clears the input. */
        @JvmStatic
        fun addTagChip(activity: AddNewTagsActivity, tag: String) {
                // The duplicate check is an exact, case-sensitive string match.
                if(!activity.tagNames.contains(tag))

                {
                   val rootNode = AppUtils.inflateLayoutDefault(activity,R.layout.chip_view_closable,null)
                            rootNode.findViewById<Chip>(R.id.newTagChip)
                        .also {

                            it.text = tag
                            // The chip's view tag holds the inflated root, so code given only the
                            // chip can reach the whole view added to the group.
                            it.tag = rootNode
                            it.setOnCloseIconClickListener(ChipRemoveListener(activity))
                        }
                    activity.findViewById<ChipGroup>(R.id.tagsChipGroup).addView(rootNode)
                    activity.tagNames.add(tag)
                }
                // The input is cleared even when the tag was a duplicate and no chip was added.
                activity.findViewById<EditText>(R.id.enterNewTagET).setText(null)



        }


        @JvmStatic
        fun getNewTagRvAdapter(activity: AddNewTagsActivity): TagsAdapter {
            // Throws UninitializedPropertyAccessException if called before onCreate assigns the
            // adapter.
            return activity.newTagRvAdapter
        }


    }

}
