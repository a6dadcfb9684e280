/*
 * Builds a grid of city-name cells as a TableLayout. Each row is a horizontal LinearLayout of
 * columns equally weighted cells with vertical divider images between them, and horizontal divider
 * images separate the rows. Clicking a cell passes that city's name and id to ICityName, finding
 * the entity through the cell's view id, which is its index in the list. The last row is padded
 * with invisible cells so its cells keep the same width as those in full rows.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;

/**通用带分割线的多行输出布局*/
public class CityTableLayout {
    private Context mContext;
    /**
     * Click handlers call this without a null check, so it must be set before cells can be
     * clicked.
     */
    private ICityName getCityName;
    private int textColor = Color.rgb(227, 227, 227);
    private int textSize = 15;
    private int lineColor = Color.rgb(227, 227, 227);

    public void setGetCityName(ICityName getCityName) {
        this.getCityName = getCityName;
    }
    /**
    * @param context 上下文
    * */
    public CityTableLayout(Context context) {
        mContext = context;
    }
    
    /**
     * columns must be positive, since zero makes the modulo throw. For 7 cities and 3 columns,
     * rows start at i = 0, 3 and 6, dividers come before rows 3 and 6, and 7 % 3 = 1 leaves 2
     * padding cells. An empty list gives an empty table.
     */
    public TableLayout getTableLayout(final ArrayList<CityEntity> tableDatas, int columns){

        TableLayout tableLayout = new TableLayout(mContext);
        LinearLayout linearLayout = null;

        for(int i = 0; i < tableDatas.size(); i++)
        {
            if( i % columns == 0 ) {
                if( i != 0 ) {
                    setHorizontalSplit(tableLayout);
                }
                linearLayout = getRowLayout(tableLayout);
            }
            setItemLayout(i,columns,linearLayout,tableDatas,View.VISIBLE);
        }
        //最后一行余量全都设置透明
        if( tableDatas.size() % columns != 0 ){
            for( int i = 0 ; i < (columns - tableDatas.size()%columns) ; i++ ){
                // Padding cells get indices from columns - 1 upward. They receive no text and stay
                // invisible, so the index only sets their id and the divider check.
                setItemLayout(i+(columns - 1),columns,linearLayout,tableDatas,View.INVISIBLE);
            }
        }
        return tableLayout;
    }

    private void setHorizontalSplit(LinearLayout viewgroup){
        ImageView img = new ImageView(mContext);
        ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        img.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.asp_yp_divider_line));
        viewgroup.addView(img, imgParams);
    }

    private LinearLayout getRowLayout(TableLayout tableLayout){
        LinearLayout rowLayout = new LinearLayout(mContext);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableLayout.addView(rowLayout, linearLayoutParams);
        return rowLayout;
    }

    private void setItemLayout(final int i, final int columns, final LinearLayout linearLayout,final ArrayList<CityEntity> tableDatas,int isVisibility){

        final LinearLayout itemLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,100);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        // The click listener reads this id back to find the CityEntity, so it must stay equal to
        // the list index.
        itemLayout.setId(i);
        itemLayout.setBackgroundResource(R.xml.asp_yp_iab_more_click_selector);
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCityName.setCityName(tableDatas.get(itemLayout.getId()).getName(),tableDatas.get(itemLayout.getId()).getCityId());
            }
        });

        TextView itemText = new TextView(mContext);
        // A fixed two-line height keeps the cells the same height whether or not a name wraps.
        itemText.setLines(2);
        itemText.setPadding(0,12,0,12);
        itemText.setTextColor(textColor);
        itemText.setTextSize(textSize);
        itemText.setGravity(Gravity.CENTER);
        
        if(isVisibility==View.VISIBLE){
        itemText.setText(ApplicationUtils.CityNameFormat(tableDatas.get(i).getName()));
        }
        itemLayout.addView(itemText);

        linearLayout.addView(itemLayout,itemLayoutParams);

        // Adds a 2-pixel vertical divider after every cell whose index is not in the last column.
        if( i % columns != columns -1 ) {
            ImageView verticalImg = new ImageView(mContext);
            ViewGroup.LayoutParams verticalImgParams = new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
            verticalImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.asp_yp_divider_vertical_line));
            linearLayout.addView(verticalImg,verticalImgParams);
            // The divider follows the cell's visibility, so padding cells show no divider.
            verticalImg.setVisibility(isVisibility);
        }
        itemLayout.setVisibility(isVisibility);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
    
    /**
     * Receives the tapped city's name and id.
     */
    public interface ICityName{
    	public void setCityName(String cityName,int cityId);
    }
}
