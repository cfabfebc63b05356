/*
 * A RecyclerView that sets up its own vertical list layout each time an adapter is assigned.
 */
package dji.ux.internal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerListView extends RecyclerView {
    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call installs a new LinearLayoutManager and makes change animations take zero time;
        // swapAdapter with true also removes and recycles the views of any previous adapter.
        getItemAnimator().setChangeDuration(0);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setHasFixedSize(true);
        swapAdapter(adapter, true);
    }
}
