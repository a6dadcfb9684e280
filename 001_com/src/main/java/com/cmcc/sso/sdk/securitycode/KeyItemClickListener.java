/*
 * Forwards taps on the keyboard grid to its KeyListener, using the tapped position as an index
 * into KEYS.
 */
package com.cmcc.sso.sdk.securitycode;

import android.view.View;
import android.widget.AdapterView;

class KeyItemClickListener implements AdapterView.OnItemClickListener {
    final VirtualKeyboard keyboard;
    KeyItemClickListener(VirtualKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // While no listener is set, taps are ignored.
        if(keyboard.keyListener == null){
            return;
        }
        // Position 11 is "<<" and position 9 is the blank cell, so only positions 0 to 8 and 10
        // send a digit.
        if(position == 11) { //delete
            keyboard.keyListener.onDelete();
        }
        else if(position != 9){ // 除去空白符的点击，其他都有响应
            keyboard.keyListener.onKey(VirtualKeyboard.KEYS[position]);
        }
    }
}
