/*
 * Custom view that inflates a grid of twelve keys into itself. KeyboardAdapter draws the cells
 * from KEYS, and KeyItemClickListener sends taps to the KeyListener set through
 * setOnClickKeyboardListener.
 */
package com.cmcc.sso.sdk.securitycode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.sso.sdk.R;

public class VirtualKeyboard extends RelativeLayout {
    public interface KeyListener {
        void onKey(String number);
        void onDelete();
    }
    /**
     * Caches the key's TextView and stores itself as the view tag, which KeyboardAdapter reads
     * back when a cell is reused.
     */
    static class KeyViewHolder {
        TextView keyText;
        public KeyViewHolder(View view) {
            keyText = (TextView) view.findViewById(R.id.sso_tv_keyboard_keys);
            view.setTag(this);
        }
    }
    
    /**
     * Field initializers run before the constructor body, so the adapter already exists when
     * initView attaches it.
     */
    private BaseAdapter adapter = new KeyboardAdapter(this);
    
    /**
     * Positions 0 to 8 are "1" to "9", 9 is blank, 10 is "0" and 11 is "<<"; the adapter and the
     * click listener both rely on these positions.
     */
    static final String[] KEYS = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "", "0", "<<"
    };
    
    /* 按键的回调 */
    KeyListener keyListener;  
    private GridView gridView;
    
    public VirtualKeyboard(Context context) {  
        this(context, null);  
    }  

    public VirtualKeyboard(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  

    public VirtualKeyboard(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        // Must be set before initView, which inflates the layout with this context.
        this.context = context;  
        initView();  
    } 
    
    private void bindItemClick() {
        gridView.setOnItemClickListener(new KeyItemClickListener(this));
    }
    
    private void initView() {
        // Inflates with this view as the root, so the layout is attached inside the keyboard.
        View keyboardView = View.inflate(context, R.layout.sso_layout_nums_keyboard, this);
        gridView = (GridView) keyboardView.findViewById(R.id.sso_gv_keyboard);
        gridView.setAdapter(adapter);
        bindItemClick();
    }
    
   public void setOnClickKeyboardListener(KeyListener listener) {
        this.keyListener = listener;
    }
    
    
    Context context;
    

}
