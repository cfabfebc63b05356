/*
 * Shows a flat list of ListItem rows in a RecyclerView, with one view type per ListItem type.
 * ItemViewFactory builds each row view, and an ItemViewHolder binds the title, icons, value text,
 * arrow, switch and action button, hiding whichever parts the item does not use. Clicks on the
 * row, the switch or the action button go to the single ItemSelectionListener passed to the
 * constructor, together with the item and the view they came from. Selection is tracked as one
 * position whose item carries the selected flag.
 */
package dji.ux.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dji.ux.R;
import dji.ux.base.ItemView;
import dji.ux.views.ItemViewFactory;
import dji.ux.internal.SwitchButton;
import dji.ux.model.ListItem;

import java.util.ArrayList;

/**
 * 列表项Adapter
 */

public class ItemAdapter extends RecyclerView.Adapter {

    /**
     * Receives the bound item and the view the event came from: the row, the switch or the action
     * button.
     */
    public interface ItemSelectionListener {
        void updateSelectedItem(ListItem item, View view);
    }

    private ItemSelectionListener listener;

    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Read at each bind, so changing it does not refresh rows already shown.
     */
    private boolean selectable;

    /**
     * -1 means no item has been selected through setSelectedPosition.
     */
    private int selectedPosition = -1;

    public ItemAdapter(ItemSelectionListener listener) {
        this.listener = listener;
    }

    // View持有者创建
    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // The view type from getItemViewType is mapped back to a ListItem.Type to choose which row
        // view to build.
        ItemView itemView = ItemViewFactory.create(context, ListItem.Type.fromValue(viewType));
        itemView.setBackgroundResource(R.drawable.selector_list_item);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView, listener);
        itemView.setTag(itemViewHolder);
        return itemViewHolder;
    }

    // 设置选中项
    public void setSelectedPosition(int index) {
        // Ignores -1 and the current position. The new index must lie inside the list, while the
        // old one is cleared only if it is still in range, since items may have been removed since
        // it was set.
        if (index != -1 && index != selectedPosition) {
            int lastSelectedPosition = selectedPosition;
            selectedPosition = index;

            if (lastSelectedPosition != -1 && lastSelectedPosition < items.size()) {
                items.get(lastSelectedPosition).setSelected(false);
                notifyItemChanged(lastSelectedPosition);
            }
            items.get(index).setSelected(true);
            notifyItemChanged(index);
        }
    }

    /**
     * 绑定View持有者到指定位置待显示项
     */
    public void bindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.bindItem(items.get(position), selectable);
    }

    public void addItem(ListItem item) {
        items.add(item);
        // Notifying just the last index inserts only the new row instead of redrawing the list.
        notifyItemInserted(items.size() - 1);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * 根据值查找位置
     */
    public int findPositionById(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            // Matches on the item's value field, returning the first match or -1.
            if (items.get(i).value == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 移除项
     */
    public void removeItem(ListItem item) {
        // Looked up by equals; an item not in the list changes nothing and triggers no
        // notification.
        int position = items.indexOf(item);

        if (position >= 0) {
            items.remove(item);
            notifyItemRemoved(position);
        }
    }

    public int indexOfItem(ListItem item) {
        return items.indexOf(item);
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;

        // Positions past the end and items without a type fall back to view type 0.
        if (position < items.size()) {
            ListItem item = getItem(position);
            if (item.type != null)
                itemViewType = item.type.viewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * View持有者
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView titleIcon;
        private TextView titleText;
        private ImageView valueIcon;
        private TextView valueText;
        private ImageView arrowIcon;
        private SwitchButton switchButton;
        private Button actionButton;
        private ItemSelectionListener itemListener;

        /**
         * A given row layout may lack some of these views; every one except the title icon and
         * title text is null-checked before use.
         */
        private ItemViewHolder(View itemView, ItemSelectionListener listener) {
            super(itemView);
            titleIcon = itemView.findViewById(R.id.list_item_title_icon);
            titleText = itemView.findViewById(R.id.list_item_title);
            valueIcon = itemView.findViewById(R.id.list_item_value_icon);
            switchButton = itemView.findViewById(R.id.list_item_value_switch_button);
            valueText = itemView.findViewById(R.id.list_item_value);
            arrowIcon = itemView.findViewById(R.id.list_item_arrow);
            actionButton = itemView.findViewById(R.id.action_button);
            itemListener = listener;
        }

        /**
         * 动态重设Title标题图标
         */
        private void bindTitleIcon(final ListItem item) {
            if (item.titleIcon == 0) {
                titleIcon.setVisibility(View.GONE);
            } else {
                titleIcon.setVisibility(View.VISIBLE);
                titleIcon.setImageResource(item.titleIcon);
            }
        }

        /**
         * 分发点击事件到监听器
         */
        private void dispatchClick(ListItem item, View anchor) {
            if (itemListener != null) {
                itemListener.updateSelectedItem(item, anchor);
            }
        }

        /**
         * 动态重设绑定ListItem对象
         */
        private void bindItem(final ListItem item, final boolean selectable) {
            if (item == null) {
                return;
            }
            // Listeners are rebuilt on every bind so that they capture the item now shown in a
            // recycled holder.
            setupListeners(item, selectable);
            bindTitleIcon(item);
            bindTitle(item);
            bindValueIcon(item);
            bindValueText(item);
            titleText.setEnabled(item.isEnabled());
            bindArrow(item);
            bindSwitch(item);
            bindActionButton(item);
            itemView.setEnabled(item.isEnabled());
            itemView.setSelected(item.isSelected());
        }

        /**
         * 动态重设绑定Title对象（空时文字不显示）
         */
        private void bindTitle(ListItem item) {
            // getTitle must not return null here, since isEmpty is called on it directly.
            if (!item.getTitle().isEmpty()) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(item.getTitle());
            } else {
                titleText.setVisibility(View.GONE);
            }
        }

        /**
         * 设置监听器
         */
        private void setupListeners(final ListItem item, boolean selectable) {
            // Only non-selectable lists get row and switch handlers. A row click toggles a visible
            // switch instead of dispatching, and the switch's change callback then dispatches with
            // the switch as the anchor.
            if (!selectable) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (switchButton != null && switchButton.getVisibility() == View.VISIBLE) {
                            switchButton.onClick(v);
                        } else {
                            dispatchClick(item, v);
                        }
                    }
                });

                if (switchButton != null) {
                    switchButton.setOnCheckedListener(new SwitchButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            dispatchClick(item, switchButton);
                        }
                    });
                }
            }

            // The action button reports clicks in both selectable and non-selectable lists.
            if (actionButton != null) {
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick(item, v);
                    }
                });
            }
        }

        /**
         * 动态重设绑定ValueIcon对象
         */
        private void bindValueIcon(ListItem item) {
            if (valueIcon != null) {
                valueIcon.setEnabled(item.isEnabled());

                if (item.valueIcon == 0) {
                    valueIcon.setVisibility(View.GONE);
                } else {
                    valueIcon.setVisibility(View.VISIBLE);
                    valueIcon.setImageResource(item.valueIcon);
                }
            }
        }

        /**
         * 动态重设绑定ValueText对象（空值时不显示）
         */
        private void bindValueText(ListItem item) {
            if (valueText != null) {
                valueText.setEnabled(item.isEnabled());
                if (TextUtils.isEmpty(item.getValueText())) {
                    valueText.setVisibility(View.GONE);
                } else {
                    valueText.setVisibility(View.VISIBLE);
                    valueText.setText(item.getValueText());

                    // A color of 0 means none was given and leaves the current text color as it
                    // is.
                    if (item.getValueColor() != 0) {
                        valueText.setTextColor(item.getValueColor());
                    }
                }
            }
        }

        /**
         * 动态重设绑定右箭头对象（只在类型为父类，Enable状态时显示）
         */
        private void bindArrow(ListItem item) {
            if (arrowIcon != null) {
                // The arrow appears only for enabled PARENT_TYPE items.
                arrowIcon.setVisibility((item.type == ListItem.Type.PARENT_TYPE && item.isEnabled()) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * 动态重设绑定SwitchButton对象（只在类型为开关按钮，Enable状态时显示）
         */
        private void bindSwitch(final ListItem item) {
            if (switchButton != null) {
                if (item.type == ListItem.Type.SWITCH_BUTTON_TYPE && item.isEnabled()) {
                    switchButton.setVisibility(View.VISIBLE);
                    // Any non-zero value counts as on.
                    switchButton.setChecked(item.value != 0);
                } else {
                    switchButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 动态重设绑定ActionButton对象（根据文字和是否可见设置显示）
         */
        private void bindActionButton(final ListItem item) {
            if (actionButton != null) {
                String text = item.getActionText();
                // The button is shown only when the text is non-null and the item marks the button
                // visible, so an empty string still shows it.
                if (text == null || !item.isActionVisible()) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(text);
                }
            }
        }
    }
}
