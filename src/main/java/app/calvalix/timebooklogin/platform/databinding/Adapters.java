/*
 * Data binding adapters that let layouts set an ArcProgress value and a SearchView query text
 * straight from bound expressions.
 */
package app.calvalix.timebooklogin.platform.databinding;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.BindingAdapter;

import com.github.lzyzsd.circleprogress.ArcProgress;

public class Adapters {

        @BindingAdapter("api:progress")
        public static void progressChanger(ArcProgress progressView, int progress)
        {
                progressView.setProgress(progress);
        }

        @BindingAdapter("setQuery")
        public static void setQuery(SearchView searchView, String query)
        {
                // Passing false puts the text in the field without submitting it, so no query
                // listener fires.
                searchView.setQuery(query, false);
        }
}
