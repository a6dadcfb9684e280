/*
 * Supplies the twelve cells of the keyboard grid from VirtualKeyboard.KEYS, using each position as
 * both item id and key index. Digit cells keep a KeyViewHolder in the view tag and reuse it. The
 * delete cell inflates its own layout, and the blank cell is an empty LinearLayout.
 */
package com.cmcc.sso.sdk.securitycode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cmcc.sso.sdk.R;

class KeyboardAdapter extends BaseAdapter {
    final VirtualKeyboard keyboard;
    KeyboardAdapter(VirtualKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public int getCount() {
        return VirtualKeyboard.KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return VirtualKeyboard.KEYS[position];
    }

    @Override
    public int getViewTypeCount() {
        // The types in use are 1, 2 and 3. Returning 4 keeps each of them below the count, because
        // BaseAdapter expects type values from 0 to count minus one.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 11 ("<<") is type 2 and position 9 (the empty string) is type 3; every other
        // position is type 1.
        if(getItemId(position) == 11) {
            return 2;
        }else if(getItemId(position) == 9){
            return 3;
        }else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The list only passes a recycled convertView of the same view type, so a view is built
        // only when none is given.
        if (view == null) {
            if(getItemViewType(position) == 1){
                LayoutInflater inflater = LayoutInflater.from(keyboard.context);
                view = inflater.inflate(R.layout.sso_item_grid_keyboard_key, parent, false);
                // The holder constructor attaches itself to the view through setTag, so the new
                // object does not need to be kept here.
                new VirtualKeyboard.KeyViewHolder(view);
            }else if(getItemViewType(position) == 2){
                LayoutInflater inflater = LayoutInflater.from(keyboard.context);
                view = inflater.inflate(R.layout.sso_item_grid_keyboard_delete, parent, false);
            }else if(getItemViewType(position) == 3){
                view = new LinearLayout(keyboard.context);
            }
        }
        // Only digit cells carry a holder. For example, position 10 gets the text "0".
        if(getItemViewType(position) == 1) {
            VirtualKeyboard.KeyViewHolder holder = (VirtualKeyboard.KeyViewHolder) view.getTag();
            holder.keyText.setText(VirtualKeyboard.KEYS[position]);
        }
        return view;
    }
}
