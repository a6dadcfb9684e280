/*
 * Shows a list of VCardField entries as swipeable rows, each with a label and an editable value.
 * Edits write straight back into the field objects through a TextWatcher, so the list passed in
 * holds the live data that other code reads later. A swipe reveals a delete button that removes
 * the entry from that same list. Each bind must first detach the previous watcher, which is kept
 * in the EditText's tag.
 */
package com.evledex.scanlib.module.vcard;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.ViewUtil;
import com.evledex.scanlib.view.ScanSwipeMenuLayout;
import com.evledex.scanlib.view.adapter.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class VCardEditAdapter extends BaseSwipeAdapter<VCardEditAdapter.VCardEditViewHolder> {

    /**
     * The initializer is replaced by the constructor argument. The caller's list is used directly,
     * and a null list counts as zero rows.
     */
    private List<VCardField> items = new ArrayList<>();

    public VCardEditAdapter(List<VCardField> items) {
        this.items = items;
    }

    @Override
    public int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView creates a separate holder per
        // position and never reuses one row's holder for another position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.sc_show_edit_vcard_item, parent, false);
        return new VCardEditViewHolder(itemView);
    }

    @Override
    public void onBindContentViewHolder(final VCardEditViewHolder holder, int position) {

        // A null entry leaves the row showing whatever it was last bound with.
        final VCardField item = items.get(position);
        if (item == null) {
            return;
        }

        // The old watcher must be removed before setText below. Otherwise setText would fire it
        // and overwrite the previously bound VCardField with this row's text.
        if (holder.valueEdit.getTag() != null && holder.valueEdit.getTag() instanceof TextWatcher) {
            holder.valueEdit.removeTextChangedListener((TextWatcher) holder.valueEdit.getTag());
            holder.valueEdit.setTag(null);
        }

        holder.typeLabel.setText(!TextUtils.isEmpty(item.getLabel()) ? item.getLabel() : "");

        holder.valueEdit.setText(!TextUtils.isEmpty(item.getValue()) ? item.getValue() : "");

        // The image only closes the swipe menu and deletes nothing.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.itemView instanceof ScanSwipeMenuLayout) {
                    ScanSwipeMenuLayout itemView = (ScanSwipeMenuLayout) holder.itemView;
                    itemView.close();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the one passed to onBind goes stale
                // once earlier rows are removed.
                int position = holder.getLayoutPosition();
                items.remove(getItem(position));
                notifyItemRemoved(position);
                // Rows after the removed one are rebound, up to getItemCount() minus
                // getFooterCount(). For example, with that end at 3 and position 1, rows 1 and 2
                // are refreshed. Deleting the last content row skips this step.
                if (position != (getItemCount() - getFooterCount())) {
                    notifyItemRangeChanged(position, getItemCount() - position - getFooterCount());
                }
            }
        });


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke is stored in the VCardField captured at bind time, so the data
                // list always mirrors what the user typed.
                item.setValue(s.toString());
            }
        };

        holder.valueEdit.addTextChangedListener(textWatcher);

        // The tag lets the next bind of this holder find and detach this watcher.
        holder.valueEdit.setTag(textWatcher);

        holder.valueEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_value) {
                    // When the EditText's text can scroll, the parent is told not to intercept, so
                    // drags scroll the text instead of the list or swipe menu. The hold is
                    // released on ACTION_UP. Returning false leaves normal EditText handling in
                    // place.
                    if (ViewUtil.canScroll(holder.valueEdit)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * Caches the four row views, looked up once per inflated row.
     */
    static class VCardEditViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteImage;

        TextView typeLabel;

        EditText valueEdit;

        Button deleteButton;

        VCardEditViewHolder(View itemView) {
            super(itemView);
            deleteImage = (ImageView) itemView.findViewById(R.id.img_delete);
            typeLabel = (TextView) itemView.findViewById(R.id.tv_type);
            valueEdit = (EditText) itemView.findViewById(R.id.edit_value);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
        }

    }

}
