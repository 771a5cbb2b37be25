/* Stand-in for the support library's LinearLayoutManager: it gives RecyclerView (the stand-in
 * beside it) its orientation. */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored; the support class reverses item order when true.
        super(orientation);
    }
}
