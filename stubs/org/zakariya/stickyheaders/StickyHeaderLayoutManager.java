// Stand-in for StickyHeaders: a plain vertical list layout manager. Section headers scroll with the
// list like any other row; they are NOT pinned to the top.
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    public StickyHeaderLayoutManager() {
        // LinearLayoutManager (support 25.3.1) does not use the Context it is given.
        super(null);
    }
}
