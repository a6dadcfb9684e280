/*
 * Shows a list of help questions that expand to HTML answers read from the help.txt asset.
 * onCreate sets up the ExpandableListView, loads the items with loadHelpItems and attaches a
 * HelpAdapter. A custom group-click listener keeps at most one group open and records an analytics
 * event when a group opens. onResume fetches the CMCCManager, going back to WelcomeActivity when
 * it is null, and reads use_umeng. That setting decides whether MobclickAgent gets resume calls
 * there and pause calls in onPause.
 */
package com.chinamobile.cmccwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.WindowUtils;
import com.chinamobile.cmccwifi.utils.CommonHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HelpActivity extends BaseExpandableListActivity{
	
	private  ExpandableListView listView;
	/**
	 * Position of the only open group, or -1 when all groups are collapsed. Only the group-click
	 * listener updates it.
	 */
	private int expandedGroup = -1;
	private CMCCManager manager;
	/**
	 * Set in each onResume, so onPause reports to MobclickAgent only if the last resume did.
	 */
	private boolean umengEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.setupWindow(this);
		setContentView(R.layout.help);

		LinearLayout backButton = (LinearLayout)findViewById(R.id.title_back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		listView = getExpandableListView();
	    listView.setGroupIndicator(null);
	    listView.setCacheColorHint(Color.TRANSPARENT);
	    listView.setVerticalFadingEdgeEnabled(false);
	    listView.setVisibility(View.VISIBLE);
		List<HelpItem> items=loadHelpItems();
		// loadHelpItems returns its list even after an exception, so the adapter is attached even
		// when the list is empty.
		if(items!=null){
			HelpAdapter adapter = new HelpAdapter(this);
			adapter.setItems(items);
			setListAdapter(adapter);
			setupGroupClickListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(umengEnabled){
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager = ((CMCCApplication)getApplication()).getCMCCManager();
		// The early return matters: without it, reading use_umeng below would dereference a null
		// manager.
		if(manager == null){
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		String umengState = manager.getMperferce().use_umeng;
		// Only the exact string "1" turns analytics on; null or any other value turns it off
		// without throwing.
		umengEnabled = "1".equals(umengState);
		if(umengEnabled){
			MobclickAgent.onResume(this);
		}
	}

	private void setupGroupClickListener(){		
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
					// Example: with group 2 open, tapping 5 collapses 2, expands 5, stores 5 and
					// records 5's event. Tapping 5 again collapses it and stores -1, with no
					// event.
					if(expandedGroup == -1){
						listView.expandGroup(groupPosition);
				        listView.setSelectedGroup(groupPosition);
				        expandedGroup = groupPosition;
						trackGroupClick(groupPosition);
					}else if(expandedGroup == groupPosition){
						listView.collapseGroup(expandedGroup);
						expandedGroup = -1;
					}else{
						listView.collapseGroup(expandedGroup);
						listView.expandGroup(groupPosition);
				        listView.setSelectedGroup(groupPosition);
				        expandedGroup = groupPosition;
						trackGroupClick(groupPosition);
					}
					// Consuming the click stops the list's default toggle, which would otherwise
					// undo the manual expand and collapse above.
					return true;
			}
		});		
	}
	
	private void trackGroupClick(int groupPosition){
		// Positions 0 to 10 each map to one event name in help.txt line order. Positions 11 and
		// above record nothing, so reordering help.txt shifts which event a question reports.
		switch(groupPosition){
		case 0:
			CommonHelper.getInstance().recordEvent(this, "duan_problem_click", "", null);
			break;
		case 1:
			CommonHelper.getInstance().recordEvent(this, "EDU_problem_click", "", null);
			break;
		case 2:
			CommonHelper.getInstance().recordEvent(this, "password_get_problem_click", "", null);
			break;
		case 3:
			CommonHelper.getInstance().recordEvent(this, "password_forget_problem_click", "", null);
			break;
		case 4:
			CommonHelper.getInstance().recordEvent(this, "where_problem_click", "", null);
			break;
		case 5:
			CommonHelper.getInstance().recordEvent(this, "white_e_problem_click", "", null);
			break;
		case 6:
			CommonHelper.getInstance().recordEvent(this, "orange_e_problem_click", "", null);
			break;
		case 7:
			CommonHelper.getInstance().recordEvent(this, "disconnect_problem_click", "", null);
			break;
		case 8:
			CommonHelper.getInstance().recordEvent(this, "free_problem_click", "", null);
			break;
		case 9:
			CommonHelper.getInstance().recordEvent(this, "howtoearn_problem_click", "", null);
			break;
		case 10:
			CommonHelper.getInstance().recordEvent(this, "why_fail_free_problem_click", "", null);
			break;
		}
	}
	
	/**
	 * Each group is one HelpItem: the group value is its title, and its single child is its HTML
	 * content. The observer methods are empty, so items must be set before setListAdapter, and
	 * later changes are not signalled to the list.
	 */
	class HelpAdapter  implements ExpandableListAdapter{
		private Context context;
		private List<HelpItem> items;

		public HelpAdapter(Context aContext){
			context=aContext;
		}
		
		public void setItems(List<HelpItem> items) {
			this.items = items;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Returns the whole HelpItem for any childPosition, since each group has exactly one
		 * child.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			   return items.get(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {	
			   // Ignores convertView and inflates a fresh row on every call.
			   View view = LayoutInflater.from(context).inflate(R.layout.help_info, null);
			   TextView contentView = (TextView)view.findViewById(R.id.help_content);	
			   HelpItem item = items.get(groupPosition);
			   // Renders the content string as HTML, so tags in help.txt become formatting.
			   contentView.setText(Html.fromHtml(item.getContent()));
			   return view;
		}		
		
		public Object getGroup(int groupPosition) {
			   return items.get(groupPosition).getTitle();
		}

		public int getGroupCount() {
			return items.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {		 	
		   View view = LayoutInflater.from(context).inflate(R.layout.help_group, null);
		   TextView textView = (TextView)view.findViewById(R.id.title_name);	
		   String title = items.get(groupPosition).getTitle();
		   // A missing title is shown as the literal text "null" instead of failing.
		   if(title==null)
			   title="null";
		   textView.setText(title);

			ImageView groupIcon = (ImageView) view.findViewById(R.id.group_icon);
			// The arrow icon follows the expanded state that the list passes in.
			if(isExpanded) {
				groupIcon.setImageResource(R.drawable.ico_up);
			}else {
		    	groupIcon.setImageResource(R.drawable.ico_down);
			}
		   return view;	
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean isEmpty() {
			return false;
		}

		public void onGroupCollapsed(int groupPosition) {			
		}

		public void onGroupExpanded(int groupPosition) {
		}

		public void registerDataSetObserver(DataSetObserver observer) {
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
		
	}
	
	class HelpItem{
		private String title;
		private String content;
		
		public HelpItem(){
			
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	
		
	}
	
	/**
	 * Each line of help.txt must be a separate JSON object with string "title" and "content" keys,
	 * and line order becomes group order. On any exception, such as a missing asset, a malformed
	 * line or a missing key, reading stops. The returned list then keeps only the items parsed
	 * before the failure.
	 */
	private List<HelpItem> loadHelpItems(){
		List<HelpItem> lst=new ArrayList<HelpItem>();
        try {
			InputStream is =getResources().getAssets().open("help.txt");
			InputStreamReader isr= new InputStreamReader(is,"UTF-8");
            BufferedReader buffreader = new BufferedReader(isr);
            LineNumberReader reader = new LineNumberReader(buffreader);
            String text = null;
            while((text = reader.readLine()) != null)
            {
                JSONObject object = new JSONObject(text);
                String title=object.getString("title");
                String content=object.getString("content");
                HelpItem item=new HelpItem();
                item.setTitle(title);
                item.setContent(content);
                lst.add(item);
            }
            // Closes the wrappers from the outermost to the innermost stream.
            reader.close();
            buffreader.close();
            isr.close();
            is.close();
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
		return lst;
	}	
}
