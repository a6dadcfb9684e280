/*
 * Loads help entries from the bundled asset help.txt and shows them in an expandable list, one
 * group per entry with its title, holding a single child that renders the entry's content as HTML.
 * initHelpInfo builds the HelpTreeNode list, ExpandableHelpListAdapter exposes it to the list, and
 * the group-click listener keeps at most one group open at a time, tracked in sign. MobclickAgent
 * pause and resume calls are made only when the stored preference use_umeng equals "1", and that
 * flag is read again on each resume.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.manager.CMCCApplication;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 帮助页；
 */
public class HelpActivity extends BaseExpandableListActivity {

    public static final String DEFAULT_HELP_PAGE = "file:///android_asset/help.htm";

    public static final String EXTRA_HELP_URL = "help_url";

    private ExpandableListView listView;
    /** The expandable list adapter. */
    private ExpandableHelpListAdapter mAdapter;
    /**
     * Position of the currently expanded group, or -1 when none is open; onGroupClick reads and
     * updates it so that only one group stays expanded.
     */
    private int sign = -1;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);

        LinearLayout title_back = (LinearLayout) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
        listView = getExpandableListView();
        // getGroupView draws its own ico_up/ico_down icon, so the built-in group indicator is
        // removed; a cache colour hint of 0 keeps the list background transparent while scrolling.
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVisibility(View.VISIBLE);
        List<HelpTreeNode> helpInfos = initHelpInfo();
        // initHelpInfo never returns null, so this branch always runs; a missing or unreadable
        // asset gives an empty list and an adapter with zero groups.
        if (helpInfos != null) {
            mAdapter = new ExpandableHelpListAdapter(this);
            mAdapter.setHelpNodes(helpInfos);
            setListAdapter(mAdapter);
            // The listener reads listView, which was assigned above, so it has to be installed
            // after that.
            setListener();
        }
    }

    /**
     * Stays false until onResume finds a CMCCManager; onResume always runs before onPause, so
     * onPause sees the value from the latest resume.
     */
    private boolean isUseUmeng;
    @Override
    protected void onPause() {
        super.onPause();
        if (isUseUmeng) {
            MobclickAgent.onPause(this);
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	CMCCManager mCMCCManager = ((CMCCApplication)getApplication()).getCMCCManager();
        
        if (mCMCCManager != null) {
            // The flag is only refreshed when the manager exists; otherwise the previous value
            // (initially false) is kept.
            isUseUmeng = "1".equals(((CMCCApplication)getApplication()).getCMCCManager().getMperferce().use_umeng);
        }
        if (isUseUmeng) {
            MobclickAgent.onResume(this);
        }
    }

    private void setListener() {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Example: with group 2 open (sign = 2), tapping group 5 collapses 2, expands and
                // selects 5 and sets sign = 5; tapping 5 again collapses it and resets sign to -1.
                if (sign == -1) {
                    listView.expandGroup(groupPosition);
                    listView.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                } else if (sign == groupPosition) {
                    listView.collapseGroup(sign);
                    sign = -1;
                } else {
                    listView.collapseGroup(sign);
                    listView.expandGroup(groupPosition);
                    listView.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                }
                // Returning true consumes the click, so the list's own expand/collapse toggle does
                // not also run and undo the change made here.
                return true;
            }
        });
    }

    private List<HelpTreeNode> initHelpInfo() {
        List<HelpTreeNode> helpInfos = new ArrayList<HelpTreeNode>();
        try {
	        try {
		        InputStream is = getResources().getAssets().open("help.txt");  
		        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		        Reader in = new BufferedReader(isr);
		        LineNumberReader lineReader = new LineNumberReader(in);
		        String packageStr = null;
		        // Each line must be one complete JSON object with string fields title and content;
		        // a malformed line or a missing key throws, which ends the loop, and the nodes
		        // added before that line are still returned.
		        while ((packageStr = lineReader.readLine())!= null) {
		        	JSONObject jsonObj = new JSONObject(packageStr);
		            String title = jsonObj.getString("title");
		            String content = jsonObj.getString("content");
		            
		            HelpTreeNode node = new HelpTreeNode();
		            node.setTitle(title);
		            node.setContent(content);
		            
		            helpInfos.add(node);
		        }
		        // The readers are closed from the outermost wrapper inward to the raw asset
		        // stream.
		        lineReader.close();
		        in.close();
		        isr.close();
		        is.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
        } catch (Throwable e) {
        }
        return helpInfos;
    }
    
    
    /**
     * Each group is one help entry with exactly one child. Observer registration is ignored, so
     * the list is never notified of changes and setHelpNodes must be called before setListAdapter.
     */
    class ExpandableHelpListAdapter implements ExpandableListAdapter {

        public ExpandableHelpListAdapter(Context context) {
            mContext = context;
        }

        private List<HelpTreeNode> mHelpNodes;

        private Context mContext;

        public void setHelpNodes(List<HelpTreeNode> nodes) {
            this.mHelpNodes = nodes;
        }

        public List<HelpTreeNode> getHelpNodes() {
            return mHelpNodes;
        }

        public int getGroupCount() {
            // mHelpNodes is null until setHelpNodes runs, so the list must not query the adapter
            // before then.
            return mHelpNodes.size();
        }

        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, the content view, so childPosition is always 0.
            return 1;
        }

        public Object getGroup(int groupPosition) {
            return mHelpNodes.get(groupPosition).getTitle();
        }

        public Object getChild(int groupPosition, int childPosition) {
            return mHelpNodes.get(groupPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {

            // A new view is inflated on every call; convertView is not reused.
            View v = LayoutInflater.from(mContext).inflate(R.layout.help_group, null);
            TextView tx = (TextView) v.findViewById(R.id.title_name);
            String name = mHelpNodes.get(groupPosition).getTitle();
            // A null title is shown as the literal text "null" instead of failing in setText.
            if (name == null) {
                name = "null";
            }
            tx.setText(name);
            ImageView image = (ImageView) v.findViewById(R.id.group_icon);
            // The arrow shows the group's state: up when the group is expanded, down when it is
            // collapsed.
            if (isExpanded == true) {
                image.setImageResource(R.drawable.ico_up);

            } else {
                image.setImageResource(R.drawable.ico_down);
            }
            return v;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.help_info, null);
            TextView help_content = (TextView)v.findViewById(R.id.help_content);
            // The content is parsed as HTML, so entries in help.txt can carry simple markup such
            // as line breaks.
            help_content.setText(Html.fromHtml(mHelpNodes.get(groupPosition).getContent()));
            
			return v;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void registerDataSetObserver(DataSetObserver observer) {
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEmpty() {
            return false;
        }

        public void onGroupExpanded(int groupPosition) {

        }

        public void onGroupCollapsed(int groupPosition) {

        }

        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }
    
    /**
     * Holds one line of help.txt: the title shown on the group row and the HTML content shown in
     * its child.
     */
    class HelpTreeNode {
        private String title;

        private String content;

        public HelpTreeNode() {

        }

        public HelpTreeNode(String title) {
            this.title = title;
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
}
