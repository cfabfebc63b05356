/*
 * Drives an expandable list from a list of ExpandableGroup objects. Each group row shows an icon,
 * a name and an optional value. Its children are either option rows packing up to three ChildValue
 * cells each (group type 1) or one seek bar per ChildValue (group type 2). Views are created once,
 * and their view holders are kept in the view tags; the bind methods copy the current model into
 * them on every reuse. Each seek bar holder stores a child id of groupPosition*1000+childPosition,
 * which the one shared seek bar listener decodes to find the group and value before reporting
 * drags and releases to the OnValueChangeListener. Only one group is selected at a time: it is
 * held in selectedGroup and mirrored on the groups' own selected flags.
 */
package dji.ux.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dji.ux.R;
import dji.ux.views.ChildValueView;
import dji.ux.views.GroupItemView;
import dji.ux.views.SeekBarChildView;
import dji.ux.model.ChildValue;
import dji.ux.model.ExpandableGroup;

import java.util.List;

/**
 * 可拓展的设置项适配器
 */

public class ExpandableSettingsAdapter extends BaseExpandableListAdapter {

    /**
     * View ids of the option cells inside one ChildValueView; their count sets how many ChildValue
     * entries share one child row of a type 1 group.
     */
    private static final int[] CHILD_VALUE_IDS = new int[]{
            R.id.child_value1,
            R.id.child_value2,
            R.id.child_value3
    };
    private static final int CHILD_VALUE_COUNT = CHILD_VALUE_IDS.length;

    /**
     * Stays null until setGroups; the lookups below check for null and for the position range,
     * returning null or zero instead of failing.
     */
    private List<ExpandableGroup> groups = null;
    private ExpandableGroup selectedGroup;
    /**
     * Attached to each option cell only when its row view is first created, so a listener set
     * later reaches only rows built afterwards.
     */
    private View.OnClickListener childClickListener = null;

    /**
     * Called without a null check from the seek bar callbacks, so it must be set before any seek
     * bar row is bound or touched.
     */
    private OnValueChangeListener valueListener = null;
    /**
     * One instance shared by every seek bar; it finds its row through the SeekBarViewHolder that
     * bind stores as the seek bar's tag.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = null;

    /**
     * 根据ID查找Group对象
     */
    public ExpandableGroup findGroupById(int id) {
        // Linear scan returning the first group whose id matches; null when groups is unset or no
        // id matches.
        if (groups != null) {
            for (ExpandableGroup group : groups) {
                if (group.id == id) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * 构造函数
     */
    public ExpandableSettingsAdapter(Context context) {

        // 拖动SeekBar改变值的监听器
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Object tag = seekBar.getTag();
                if (tag instanceof SeekBarViewHolder) {
                    SeekBarViewHolder holder = (SeekBarViewHolder) tag;
                    // Decodes the id built by getChildId: for group 2, child 5 the id is 2005,
                    // giving 2005/1000 = 2 and 2005%1000 = 5.
                    int groupPosition = (int) (holder.childId / 1000L);
                    int childPosition = (int) (holder.childId % 1000L);

                    Object obj = getGroup(groupPosition);
                    if (obj instanceof ExpandableGroup) {
                        ExpandableGroup group = (ExpandableGroup) obj;
                        ChildValue value = group.children.get(childPosition);

                        // Only user drags rewrite the label here, as progress plus min, while
                        // value.value stays unchanged until the touch ends; with min -10 and
                        // progress 15 the label reads 5.
                        if (fromUser) {
                            TextView valueTextView = holder.valueText;
                            if (value.suffix instanceof String) {
                                valueTextView.setText(String.valueOf(progress + value.min) + value.suffix);
                            } else {
                                valueTextView.setText(String.valueOf(progress + value.min));
                            }
                        }
                        // Also reached for programmatic changes such as the setProgress call in
                        // bind, with fromUser false.
                        valueListener.onValueChanged(group, value, fromUser);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Object tag = seekBar.getTag();
                if (tag instanceof SeekBarViewHolder) {
                    SeekBarViewHolder holder = (SeekBarViewHolder) tag;
                    int groupPosition = (int) (holder.childId / 1000L);
                    int childPosition = (int) (holder.childId % 1000L);

                    Object obj = getGroup(groupPosition);
                    if (obj instanceof ExpandableGroup) {
                        ExpandableGroup group = (ExpandableGroup) obj;
                        ChildValue value = group.children.get(childPosition);
                        valueListener.onTrackingStarted(group, value);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Object tag = seekBar.getTag();
                if (tag instanceof SeekBarViewHolder) {
                    SeekBarViewHolder holder = (SeekBarViewHolder) tag;
                    int groupPosition = (int) (holder.childId / 1000L);
                    int childPosition = (int) (holder.childId % 1000L);

                    Object obj = getGroup(groupPosition);
                    if (obj instanceof ExpandableGroup) {
                        // Commits the final position: progress is offset by min, so progress 0
                        // stores min and the full bar stores max.
                        int progress = seekBar.getProgress();
                        ExpandableGroup group = (ExpandableGroup) obj;
                        ChildValue value = group.children.get(childPosition);
                        value.value = progress + value.min;
                        TextView valueTextView = holder.valueText;
                        if (value.suffix instanceof String) {
                            valueTextView.setText(String.valueOf(value.value) + value.suffix);
                        } else {
                            valueTextView.setText(String.valueOf(value.value));
                        }
                        // Listeners see value.value already updated and the label redrawn when
                        // this runs.
                        valueListener.onValueCommitted(group, value);
                    }
                }
            }
        };
    }

    /**
     * 获取拓展项列表
     */
    public List<ExpandableGroup> getGroups() {
        return groups;
    }

    /**
     * 选项点击监听
     */
    public void setChildClickListener(View.OnClickListener listener) {
        childClickListener = listener;
    }

    /**
     * 拓展值状态改变监听
     */
    public void setValueListener(OnValueChangeListener listener) {
        valueListener = listener;
    }

    /**
     * 设置选中的拓展项
     */
    public void setSelectedGroup(ExpandableGroup group) {
        // Null and the already selected group are ignored, so repeated calls neither clear the
        // selection nor refresh the list.
        if (group != null && group != selectedGroup) {
            if (selectedGroup != null) {
                selectedGroup.setSelected(false);
            }

            group.setSelected(true);
            selectedGroup = group;
            // Refreshes all group views so GroupViewHolder.bind redraws both the old and the new
            // selected state.
            notifyDataSetChanged();
        }
    }

    public void setGroups(List<ExpandableGroup> groups) {
        // The list reference is kept as given, so later changes to it show after the next
        // notifyDataSetChanged.
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * 以下为重写的父类方法 ------------------------------------------------------------------------------------------------------------------------------
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null; child data is read through getGroup and the group's children list instead.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id that the seek bar listener splits again with /1000 and
        // %1000, so decoding holds only while childPosition stays below 1000.
        return groupPosition * 1000 + childPosition;
    }

    /**
     * Option rows and seek bar rows are views of different classes: each kind is recycled only
     * for its own kind.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Object obj = getGroup(groupPosition);
        // Seek bar groups (type 2) get view type 1 and all others type 0, matching the two kinds
        // counted in getChildTypeCount.
        return (obj instanceof ExpandableGroup && ((ExpandableGroup) obj).type == 2) ? 1 : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object obj = getGroup(groupPosition);

        if (obj instanceof ExpandableGroup) {
            ExpandableGroup group = (ExpandableGroup) obj;
            View v = convertView;

            // Type 1 rows show a slice of up to three values and type 2 rows show one value each;
            // a group of any other type gets convertView back unbound.
            if (1 == group.type) {
                // 选项类型
                ChildViewHolder holder = null;

                // getChildType keeps recycled views to this group's type, so the cast of getTag
                // holds.
                if (convertView == null) {
                    holder = new ChildViewHolder();

                    v = new ChildValueView(parent.getContext());
                    holder.layout = v.findViewById(R.id.expandable_child_layout);
                    for (int i = 0; i < CHILD_VALUE_COUNT; i++) {
                        holder.valueViews[i] = v.findViewById(CHILD_VALUE_IDS[i]);
                        holder.valueViews[i].setOnClickListener(childClickListener);
                    }
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ChildViewHolder) v.getTag();
                }

                // childPosition here is a row index, which bind turns into the index of the row's
                // first value.
                holder.bind(group, childPosition);
            } else if (2 == group.type) {
                // 拖动条类型
                SeekBarViewHolder holder = null;

                if (convertView == null) {
                    holder = new SeekBarViewHolder();

                    v = new SeekBarChildView(parent.getContext());
                    holder.seekBar = v.findViewById(R.id.expandable_child_sb);
                    holder.valueText = v.findViewById(R.id.expandable_child_sb_tv);
                    v.setTag(holder);
                    // The shared listener is attached once per created view; later binds only
                    // re-tag the seek bar and refresh childId.
                    holder.seekBar.setOnSeekBarChangeListener(seekBarListener);
                } else {
                    v = convertView;
                    holder = (SeekBarViewHolder) v.getTag();
                }
                holder.bind(group, groupPosition, childPosition);
            }
            return v;
        } else {
            return convertView;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        if (groups != null && !groups.isEmpty() && groupPosition >= 0 && groupPosition < groups.size()) {
            ExpandableGroup group = groups.get(groupPosition);
            count = group.children.size();

            // 将儿子项的个数转换成子项的个数,以创建合适个数的子项
            if (count != 0 && group.type == 1) {
                // Type 1 groups need ceil(n/3) rows: 7 values give (7-1)/3+1 = 3 rows, 3 values
                // give 1, and 0 values stay 0 because the conversion is skipped.
                count -= 1;
                count /= CHILD_VALUE_COUNT;
                count += 1;
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups != null && !groups.isEmpty() && groupPosition >= 0 && groupPosition < groups.size()) {
            return groups.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Object obj = getGroup(groupPosition);

        if (obj instanceof ExpandableGroup) {
            GroupViewHolder holder = null;

            // A view without a holder tag is replaced rather than reused, so only views built here
            // are rebound.
            if (convertView == null || convertView.getTag() == null) {
                holder = new GroupViewHolder();
                convertView = new GroupItemView(parent.getContext());
                holder.layout = convertView.findViewById(R.id.expendable_group_layout);
                holder.icon = convertView.findViewById(R.id.expandable_group_icon);
                holder.nameText = convertView.findViewById(R.id.expandable_group_name);
                holder.valueText = convertView.findViewById(R.id.expandable_group_value);
                holder.valueBackground = convertView.findViewById(R.id.expandable_group_value_bg);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            ExpandableGroup group = (ExpandableGroup) obj;
            holder.bind(group);
        }
        // When the position has no group, the incoming view is returned as is.
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are built from positions, which shift when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 拖动式可拓展项ViewHolder
     */
    private final class SeekBarViewHolder {

        //拖条
        private SeekBar seekBar = null;
        //值文字
        private TextView valueText = null;
        //子项id
        private long childId = 0;

        public void bind(ExpandableGroup group, int groupPosition, int childPosition) {
            // Refreshed on every bind because a recycled seek bar may now belong to another group
            // or child.
            childId = getChildId(groupPosition, childPosition);

            ChildValue value = group.children.get(childPosition);
            // The tag lets the shared seekBarListener get back to this holder and its childId.
            seekBar.setTag(this);
            // The bar runs from 0 to max-min and is offset by min: with min 5, max 25 and value 10
            // the bar gets max 20 and progress 5.
            seekBar.setMax(value.max - value.min);
            seekBar.setProgress(value.value - value.min);

            if (value.suffix instanceof String) {
                valueText.setText(String.valueOf(value.value) + value.suffix);
            } else {
                valueText.setText(String.valueOf(value.value));
            }
        }
    }

    /**
     * 拓展项ViewHolder
     */
    private static final class ChildViewHolder {
        //布局
        public View layout = null;
        //值选项文字
        public final TextView[] valueViews = new TextView[CHILD_VALUE_COUNT];

        public void bind(ExpandableGroup group, int childPosition) {
            // Each row covers CHILD_VALUE_COUNT consecutive values, so row 2 starts at index 6.
            int childStartPos = childPosition * CHILD_VALUE_COUNT;
            List<ChildValue> children = group.children;

            //先全部隐藏
            for (int i = 0; i < CHILD_VALUE_COUNT; i++) {
                // Hiding every cell first clears values left from the row's previous use;
                // INVISIBLE keeps each cell's space, so a short last row keeps its layout.
                valueViews[i].setVisibility(View.INVISIBLE);
            }

            // Stops at the end of the list, so with 7 values row 2 shows only its first cell.
            for (int i = 0; (childStartPos + i) < children.size() && (i < CHILD_VALUE_COUNT); i++) {
                ChildValue value = children.get(childStartPos + i);

                // The cell's tag carries its ChildValue to childClickListener when the cell is
                // clicked.
                valueViews[i].setTag(value);
                valueViews[i].setVisibility(View.VISIBLE);
                valueViews[i].setSelected(value.selected);
                valueViews[i].setText(value.text);
            }
        }
    }

    /**
     * 拓展项Group的ViewHolder
     */
    private static final class GroupViewHolder {
        //布局
        public View layout = null;
        //图标
        public ImageView icon = null;
        //标题
        public TextView nameText = null;
        //值显示文字
        public TextView valueText = null;
        //值显示背景
        public View valueBackground = null;

        /**
         * 根据数据绑定组件
         */
        public void bind(ExpandableGroup group) {

            layout.setSelected(group.isSelected());
            // The value and its background appear only for a selected type 1 group with non-empty
            // valueText; otherwise the text keeps its space while the background is removed.
            if (group.isSelected() && group.valueText != null && !group.valueText.isEmpty() && group.type == 1) {
                valueText.setVisibility(View.VISIBLE);
                valueBackground.setVisibility(View.VISIBLE);
            } else {
                valueText.setVisibility(View.INVISIBLE);
                valueBackground.setVisibility(View.GONE);
            }

            // Resource id 0 means no icon and collapses the icon view.
            if (group.iconRes == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(group.iconRes);
            }
            nameText.setText(group.name);
            valueText.setText(group.valueText);
        }
    }

    /**
     * 监听器
     */
    public static interface OnValueChangeListener {

        /**
         * Called on every progress change, whether from a drag (fromUser true) or from code.
         */
        public void onValueChanged(ExpandableGroup group, ChildValue value, boolean fromUser);

        public void onTrackingStarted(ExpandableGroup group, ChildValue value);

        /**
         * Called once a touch ends, after value.value holds the final position.
         */
        public void onValueCommitted(ExpandableGroup group, ChildValue value);
    }
}
