/*
 * A ListView with a pull-to-refresh header, hidden above the first row by a negative top padding
 * equal to its measured height. Touch events drive the state field through 3 (done), 1 (pulling),
 * 0 (release to refresh) and 2 (refreshing), revealing the header by a third of the drag distance.
 * Releasing in state 0 enters state 2 and calls the OnRefreshListener. Pulling works only after
 * setOnRefreshListener and starts only while firstVisibleItem, set through setFirstVisibleItem, is
 * 0; state 2 lasts until the caller calls setState.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

/**
 * 带下拉刷新功能的列表
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {  

	//图标
    private ImageView arrowImage; 
    //标记的进度条
    private ProgressBar progressBar; 
    //标题栏文字组件，用作显示刷新提示的文字
    private TextView headerText; 
    //列表头部布局
    private LinearLayout headerLayout; 
    private LayoutInflater inflater;

    //logo图标翻转动画，向上翻转
    private RotateAnimation flipUpAnimation;
    //logo图标翻转动画，向下翻转   
    private RotateAnimation flipDownAnimation;
    
    // 按下时的Y轴坐标
    private int touchStartY;
    // 标题栏的高
    private int headerHeight;
    // 当前第一个可见的item的位置，也就是最上面的可见的列表位置
    private int firstVisibleItem;
    
    // 标记当前是否已记录按下位置
    private boolean recordedDown;
    // 标记箭头是否需要回弹
    private boolean pendingRefresh;
    
    
    /**
     * 刷新状态            0：表示当前处于松开刷新状态
     * 
     * 刷新状态            1：表示当前处于下拉刷新状态
     * 
     * 刷新状态            2：表示当前正在刷新
     *          
     * 刷新状态            3：表示当前不在刷新（done）
     */
    private int state;
    
    
    private OnRefreshListener refreshListener;
    
    /**
     * False until setOnRefreshListener; while false, onTouchEvent passes every event straight to
     * ListView.
     */
    private boolean refreshEnabled;
    
    public MyListView(Context context, AttributeSet attrs) {
    	super(context,attrs);
        initView(context);  
    }
	
    public MyListView(Context context) {
        super(context); 
        initView(context);
    }
	public void setBaseAdapter(BaseAdapter adapter)
	{
		super.setAdapter(adapter);
	}

    /**  
     * 初始化系统组件
     * @param context  
     */  
    private void initView(Context context) {  
    	 inflater = LayoutInflater.from(context);  
         // Inflated with no parent, so the header has no layout params and measureView falls back
         // to FILL_PARENT by WRAP_CONTENT.
         headerLayout = (LinearLayout) inflater.inflate(R.layout.head, null);  
         progressBar = (ProgressBar) headerLayout  
                 .findViewById(R.id.head_progressBar);  
         headerText = (TextView) headerLayout  
                 .findViewById(R.id.head_tipsTextView);  
         arrowImage = (ImageView) headerLayout  
                 .findViewById(R.id.head_arrowImageView);  
         arrowImage.setMinimumWidth(70);  
         arrowImage.setMinimumHeight(50);  
         // The header is measured before layout so its height is known; padding the top by minus
         // that height hides it, e.g. a 60 px header gets top padding -60.
         measureView(headerLayout);  
         headerHeight = headerLayout.getMeasuredHeight();  
         headerLayout.setPadding(0, -1 * headerHeight, 0, 0);  
         headerLayout.invalidate();  
         // Added as a non-selectable header, so it is list position 0 and setSelection(0) scrolls
         // to it.
         addHeaderView(headerLayout, null, false);
        
         this.setOnScrollListener(this);  
         // Turns the arrow half a turn about its centre in 250 ms; fillAfter keeps it turned after
         // the animation ends until clearAnimation resets it, and flipDownAnimation turns it back
         // in 200 ms.
         flipUpAnimation = new RotateAnimation(0, -180,  
                 RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                 RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
         flipUpAnimation.setInterpolator(new LinearInterpolator());  
         flipUpAnimation.setDuration(250);  
         flipUpAnimation.setFillAfter(true);  
         flipDownAnimation = new RotateAnimation(-180, 0,  
                 RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                 RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
         flipDownAnimation.setInterpolator(new LinearInterpolator());  
         flipDownAnimation.setDuration(200);  
         flipDownAnimation.setFillAfter(true);  
         //系统状态设置为完成状态
         state = 3;
         refreshEnabled = false;
    }  
    
    
    /**
     * 设置当前第一个可见item的位置
     * @param firstVisibleItem
     */
    public void setFirstVisibleItem(int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
	}

    /**  
     * 计算headView的高，宽
     * 
     * @param headLayout 头部的线性布局
     */  
    private void measureView(View headLayout) {  
        ViewGroup.LayoutParams params = headLayout.getLayoutParams();  
        if (params == null) {  
            params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,  
                    LayoutParams.WRAP_CONTENT);  
        }  
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);  
        int height = params.height;  
        int h;  
        // A positive fixed height is measured exactly; otherwise the height is unspecified so the
        // header takes its natural size.
        if (height > 0) {  
        	h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);  
        } else {  
            h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        headLayout.measure(width, h);  
    }  

    /*  
     * 处理下拉刷新的触摸事件
     */
    @Override  
    public boolean onTouchEvent(MotionEvent touchEvent) {  
    	if(refreshEnabled==false){
    		return super.onTouchEvent(touchEvent);
    	}
        switch (touchEvent.getAction()) {  
        
        	//当手指按在abslistView上的时候触发
        case MotionEvent.ACTION_DOWN:  
            // A pull can only start when the list is at its top; the start Y is kept until
            // ACTION_UP clears recordedDown.
            if (firstVisibleItem == 0 && !recordedDown) {  
                recordedDown = true;  
                touchStartY = (int) touchEvent.getY();  
               Log.v("listview","在down时候记录当前位置‘");  
            }  
            break;  
            
            //当手指在abslistView上面松开时触发
        case MotionEvent.ACTION_UP:  
            // A release during state 2 changes nothing; from 1 the pull is cancelled back to done
            // and the header hidden, from 0 the list enters state 2 and notifies the listener.
            if (state != 2) {  
            	//done状态
                if (state == 3) {  
                }  
                
                if (state == 1) {  
                    state = 3;  
                    updateHeaderView();  
                    Log.v("listview", "由下拉刷新状态，到done状态");
                }  
                //松开刷新状态
                if (state == 0) {  
                    state = 2;  
                    updateHeaderView();  
                    notifyRefresh();
                    Log.v("listview", "由松开刷新状态，到done状态");
                }  
            }  
            recordedDown = false;  
            pendingRefresh = false;  
            break;  
        case MotionEvent.ACTION_MOVE:  
            int curY = (int) touchEvent.getY();  
            // A gesture that began below the top can still start a pull once the list reaches its
            // first item, taking the current Y as the start.
            if (!recordedDown && firstVisibleItem == 0) {  
            	Log.v("listview", "在move时候记录下位置");  
                recordedDown = true;  
                touchStartY = curY;  
            }  
            // The checks below are separate ifs, not else-ifs, so one move event can pass through
            // several states; e.g. in state 3 a downward drag sets state 1 and the state 1 padding
            // update below runs in the same event.
            if (state != 2 && recordedDown) {   
                if (state == 0) {  
                    setSelection(0);  
                    // Worked numbers with a 60 px header: a 150 px drag gives 150 / 3 = 50, below
                    // 60, so the state goes back to 1; dragging back to or above the start gives
                    // state 3.
                    if (((curY - touchStartY) / 3 < headerHeight)  
                            && (curY - touchStartY) > 0) {  
                        state = 1;  
                        updateHeaderView();  
                        Log.v("listview", "由松开刷新状态转变到下拉刷新状态"); 
                    } else if (curY - touchStartY <= 0) {  
                        state = 3;  
                        updateHeaderView();  
                        Log.v("listview", "由松开刷新状态转变到done状态"); 
                    }  
                }  
                //如果就是下拉刷新
                if (state == 1) {  
                    setSelection(0);  
                    // With a 60 px header the switch to state 0 happens at 180 px of drag (180 / 3
                    // = 60); pendingRefresh records that the arrow is flipped, so returning to
                    // state 1 animates it back down.
                    if (((curY - touchStartY) / 3) >= headerHeight) {  
                        state = 0;  
                        pendingRefresh = true;  
                        updateHeaderView();  
                        Log.v("listview", "由done或者下拉刷新状态转变到松开刷新");   
                    } else if (curY - touchStartY <= 0) {  
                        state = 3;  
                        updateHeaderView();  
                        Log.v("listview", "由DOne或者下拉刷新状态转变到done状态");  
                    }  
                }  
                // done状态下  
                if (state == 3) {  
                    if (curY - touchStartY > 0) {  
                        state = 1;  
                        updateHeaderView();  
                    }  
                }  
                // 更新headview的size  
                if (state == 1) {  
                    // The top padding is -headerHeight plus a third of the drag, e.g. -60 + 150 /
                    // 3 = -10 for a 150 px drag, so the header slides in gradually; state 0 uses
                    // the same formula, which is 0 or more there.
                    headerLayout.setPadding(0, -1 * headerHeight  
                            + (curY - touchStartY) / 3, 0, 0);  
                   
                }  
                // 更新headview的paddingTop  
                if (state == 0) {  
                    headerLayout.setPadding(0, (curY - touchStartY) / 3  
                            - headerHeight, 0, 0);  
                    
                }  
            }  
            break;  
        }  
        // The event is always passed on, so the list keeps scrolling normally alongside the header
        // handling.
        return super.onTouchEvent(touchEvent);  
    }  

    public void setOnRefreshListener(OnRefreshListener refreshListener) {  
        this.refreshListener = refreshListener;  
        refreshEnabled=true;
    }  

    public interface OnRefreshListener {  
        public void onRefresh();  
    }
    /**  
     * 刷新数据，通知界面显示  
     */  
    private void notifyRefresh() {  
        if (refreshListener != null) {  
            refreshListener.onRefresh();                
        }    
    }  

    //滚动的时候触发
    @Override
    //参数 view 目标屏幕的view对象    
    //firstVisibleItem 当前屏幕看到的第一个item的number
    //已经显示在屏幕的item的数量  
    //listview 中item的总数目
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
    }  
    
    //滚动状态改变的时候调用
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
    
    /**
     * Touch handling ignores state 2, so this is how the owner leaves it, e.g. with 3 to hide the
     * header once refreshing finishes.
     */
    public void setState(int iState) {
        this.state = iState; 
		updateHeaderView();
	}
    
    
    /** 
     * 更新headview的处于不同状态时候的ui和文字信息 
     */  
    private void updateHeaderView() {  
        if (state == 0) {  
               arrowImage.setVisibility(View.VISIBLE);  
               progressBar.setVisibility(View.GONE);  
               headerText.setVisibility(View.VISIBLE);  
               arrowImage.clearAnimation();  
               arrowImage.startAnimation(flipUpAnimation);      
               headerText.setText( R.string.loosen_checking_around);
             
               Log.v("listview", "当前状态，松开刷新");  
        } else if (state == 1) {  
               progressBar.setVisibility(View.GONE);  
               headerText.setVisibility(View.VISIBLE);  
               arrowImage.clearAnimation();  
               arrowImage.setVisibility(View.VISIBLE);  
               // pendingRefresh is true only when state 1 is reached back from state 0 in the same
               // gesture, so the arrow turns back down then and not on a plain pull from done.
               if (pendingRefresh) {  
                  pendingRefresh = false;  
                  arrowImage.clearAnimation();  
                  arrowImage.startAnimation(flipDownAnimation);  
                  headerText.setText( R.string.pull_down_checking_around);
               } else {
            	   headerText.setText( R.string.pull_down_checking_around);
               }
               Log.v("listview", "当前状态，下拉刷新");  
        } else if (state == 2) {  
        	   // State 2 uses a fixed padding of 15 top and 8 bottom, so the header with its
        	   // spinner stays in view whatever the drag was.
        	   headerLayout.setPadding(0, 15, 0, 8);
               progressBar.setVisibility(View.VISIBLE);  
               arrowImage.clearAnimation();  
               arrowImage.setVisibility(View.GONE);  
               headerText.setText(R.string.checking_around2);
               Log.v("listview", "当前状态,正在刷新...");  
        } else if (state == 3) {  
         
               // Done hides the header again with the same negative padding as initView and resets
               // the arrow image.
               headerLayout.setPadding(0,  - headerHeight, 0, 0);
               progressBar.setVisibility(View.GONE);  
               arrowImage.clearAnimation();
               arrowImage.setImageResource(R.drawable.arrow_down);  
               headerText.setText( "下拉刷新" );  
               headerText.setText( R.string.pull_down_checking_around);
               Log.v("listview", "当前状态，done");  
        } 
      

    }  
    
}
