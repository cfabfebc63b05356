package dji.ux.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.TextView;

import dji.ux.R;
import dji.ux.list.ItemAdapter;

/**
 * A key-following panel showing a title above a list of rows; a click on a row reaches
 * {@link #updateSelectedItem}.
 */
public abstract class BaseListPanel extends SimpleFrameLayoutWidget implements ItemAdapter.ItemSelectionListener {

    protected ItemAdapter adapter;
    protected RecyclerView contentList;

    public BaseListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void updateTitle(TextView textView);

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.list_panel, this);
        contentList = findViewById(R.id.list_panel_content);
        updateTitle(findViewById(R.id.list_panel_title));
    }
}
