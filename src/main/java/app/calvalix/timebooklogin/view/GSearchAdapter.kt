/*
 * Shows search results as a single-choice list. updateList copies results into the adapter's own
 * list and rebinds every row. Each row shows the hidden-form name and the organization, with font
 * sizes that shrink as the result count grows and grow by 4sp on tablets. A click stores the row
 * index in selectedPosition, calls selectListener and rebinds all rows, which updates the checkbox
 * and the highlight.
 */
package app.calvalix.timebooklogin.view

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.infrastructure.api.login.models.GSearchResp

class GSearchAdapter : RecyclerView.Adapter<GSearchAdapter.PersonViewHolder>() {
    /**
     * The adapter owns this list, so later changes to the caller's list do not show until
     * updateList is called again.
     */
    private val images = mutableListOf<GSearchResp>()

    var selectListener: ((position: Int) -> Unit)? = null
    /**
     * NO_POSITION means no row is selected. updateList does not reset it, so the old index stays
     * selected across new data.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION

    fun updateList(imgs: List<GSearchResp>) {
        images.clear()
        images.addAll(imgs)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_person_global, parent, false)
        return PersonViewHolder(view)
    }

    override fun onBindViewHolder(holder: PersonViewHolder, position: Int) {
        // The total count is passed so every row picks its font size from how many results are
        // shown.
        holder.bind(images[position], images.size)
    }

    override fun getItemCount(): Int = images.size

    inner class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is passed as the position argument, so listeners get a row index,
                // not an id from GSearchResp.
                selectListener?.invoke(adapterPosition)
                // selectedPosition is updated only after the listener runs, so a listener that
                // reads it still sees the previous selection.
                selectedPosition = adapterPosition
                // Every row is rebound so the previously selected row loses its check and
                // highlight.
                notifyDataSetChanged()
            }
        }

        fun isTablet(): Boolean {
            // The !! throws if the application context is not available.
            val context = ApplicationMain.applicationContext()!!
            return context.resources.configuration.smallestScreenWidthDp >= 600
        }

        fun bind(media: GSearchResp, size: Int) {
            itemView.findViewById<TextView>(R.id.name).text = media.nameHidden()
            val org = media.organization()
            itemView.findViewById<TextView>(R.id.organization).text = media.organization()
            // An organization that is null or empty hides the field entirely, so its row space
            // collapses.
            itemView.findViewById<TextView>(R.id.organization).visibility = if(org.isNullOrEmpty()) View.GONE else View.VISIBLE

            // For example, 3 results give 20sp names and 18sp organizations; on a tablet these
            // become 24sp and 22sp. Five or more results fall to the 16sp and 14sp defaults.
            var nameSiz = when (size){
                1 -> 24f
                2 -> 22f
                3 -> 20f
                4 -> 18f
                else -> 16f
            }

            var orgSiz = when (size){
                1 -> 22f
                2 -> 20f
                3 -> 18f
                4 -> 16f
                else -> 14f
            }

            if (isTablet()){
                nameSiz += 4
                orgSiz += 4
            }

            itemView.findViewById<TextView>(R.id.name).setTextSize(TypedValue.COMPLEX_UNIT_SP, nameSiz)
            itemView.findViewById<TextView>(R.id.organization).setTextSize(TypedValue.COMPLEX_UNIT_SP, orgSiz)

            // Only the row whose current position equals selectedPosition is checked.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = selectedPosition == adapterPosition
            itemView.findViewById<LinearLayout>(R.id.mainView).setBackgroundColor(if (selectedPosition == adapterPosition) Color.parseColor("#98FB98") else 0)

            // The selected row gets the highlight colour. Other rows alternate by position: even
            // rows get colour 0, which is transparent, and odd rows get the grey stripe. For
            // example, rows 0 and 2 are plain and rows 1 and 3 are striped.
            if (selectedPosition == adapterPosition){
                itemView.findViewById<LinearLayout>(R.id.mainView).setBackgroundColor(Color.parseColor("#98FB98"))
            }
            else{
                if (adapterPosition % 2 == 0)
                    itemView.findViewById<LinearLayout>(R.id.mainView).setBackgroundColor(0)
                else
                    itemView.findViewById<LinearLayout>(R.id.mainView).setBackgroundColor(Color.parseColor("#DEDEDE"))
            }
        }
    }
}
