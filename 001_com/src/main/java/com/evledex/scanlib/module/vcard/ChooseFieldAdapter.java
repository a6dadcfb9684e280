/*
 * List adapter for the field picker, with one row per VCardField showing its label. Tapping a row
 * returns that field to the hosting ChooseVCardFieldActivity as the "field" extra with RESULT_OK
 * and closes the screen. onCreateViewHolder and onBindViewHolder only forward to createHolder and
 * bindHolder.
 */
package com.evledex.scanlib.module.vcard;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.scanlib.R;

import java.util.List;

public class ChooseFieldAdapter extends RecyclerView.Adapter {

    private ChooseVCardFieldActivity activity;
    private List<VCardField> fields;

    public ChooseFieldAdapter(ChooseVCardFieldActivity activity, List<VCardField> fields) {
        this.activity = activity;
        this.fields = fields;
    }

    /**
     * The second argument actually receives the view type, which is ignored because every row uses
     * the same layout.
     */
    public FieldViewHolder createHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.sc_choose_vcard_field_item, parent, false);
        return new FieldViewHolder(view);
    }

    public void bindHolder(FieldViewHolder holder, int position) {
        final VCardField field = fields.get(position);
        // A null entry is skipped and its row is left unbound.
        if (field == null) {
            return;
        }

        // Only fields with a non-empty label get a click listener, so unlabelled fields cannot be
        // picked.
        if (!TextUtils.isEmpty(field.getLabel())) {
            holder.nameView.setText(field.getLabel());

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The "field" key matches what ShowAndEditVCardActivity reads in
                    // onActivityResult for request code 101.
                    intent.putExtra("field", field);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return fields == null ? 0 : fields.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FieldViewHolder viewHolder = (FieldViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    static class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public FieldViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_field);
        }
    }
}
