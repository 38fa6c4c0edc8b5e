/*
 * The app imports the pinned-section list under the package com.hb.views; the served library
 * (de.halfbit:pinned-section-listview) holds it as de.halfbit.pinnedsection. This name hands on to it.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public interface PinnedSectionListAdapter
            extends de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
