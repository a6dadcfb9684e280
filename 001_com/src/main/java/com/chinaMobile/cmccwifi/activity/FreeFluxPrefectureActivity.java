/*
 * Shows a news page and, when the saved preferences allow it, an app page, swapping two fragments
 * in one container through a two-button radio group. onCreate reads isShowApp from the
 * preferences, and the string "false" hides the radio group and shows a plain text label instead.
 * showFragment first hides every fragment created so far, then adds the chosen one on first use or
 * shows it again later. Each fragment is therefore created once and kept for the life of the
 * activity.
 */
package com.chinamobile.cmccwifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.business.PerferceConfigerHelper;
import com.chinamobile.cmccwifi.fragment.AppFragment2;
import com.chinamobile.cmccwifi.fragment.InformationFragment2;
import com.chinamobile.cmccwifi.utils.WindowUtils;

public class FreeFluxPrefectureActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView newsTextView;
    private ImageView backButton;
    private RadioGroup radioGroup;
    private RadioButton newsButton;
    private RadioButton appButton;
    private Fragment informationFragment;
    private Fragment appFragment;
    private String showAppFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.initWindow(this);
        setContentView(R.layout.activity_free_flux_prefecture);

        // The preference module is loaded, with false passed to initPerferceModule, before
        // isShowApp is read.
        PerferceConfigerHelper perferceConfigerHelper = new PerferceConfigerHelper(this);
        perferceConfigerHelper.initPerferceModule(false);
        showAppFlag = perferceConfigerHelper.getmPerferce().isShowApp;

        backButton = (ImageView) findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newsTextView = (TextView) findViewById(R.id.text_view_news);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        newsButton = (RadioButton) findViewById(R.id.news_button);
        appButton = (RadioButton) findViewById(R.id.app_button);

        radioGroup.setOnCheckedChangeListener(this);

        // Only the exact string "false" hides the tabs; any other value shows them.
        if (showAppFlag.equals("false")) {
            radioGroup.setVisibility(View.GONE);
            newsTextView.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            newsTextView.setVisibility(View.GONE);
        }
        showFragment(0);

    }

    //RadioGroup checkId的改变回调函数
    //改变radiogroup背景
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab swaps the group's background to the matching selected drawable before showing
        // its fragment.
        switch (checkedId) {
            case R.id.news_button:
                radioGroup.setBackgroundResource(R.drawable.free_flux_prefecture_news_selected);
                showFragment(0);
                break;
            case R.id.app_button:
                radioGroup.setBackgroundResource(R.drawable.free_flux_prefecture_app_selected);
                showFragment(1);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 is news and 1 is the app page; any other index hides everything and shows nothing.
     * Hiding uses its own transaction, which is committed before a fresh one is started for adding
     * or showing.
     */
    private void showFragment(int index) {
        //先把所有的fragment隐藏
        hideFragments(getSupportFragmentManager().beginTransaction());
        //重新获取一个事务(因为commit了之后就不可以addOrshow fragment了)
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //根据index选择正确的fragment来显示
        switch (index) {
            case 0:
                // Checking the button here keeps the tab in step when showFragment is called
                // directly, as onCreate does.
                newsButton.setChecked(true);
                if (null == informationFragment) {
                    informationFragment = new InformationFragment2();
                    transaction.add(R.id.id_content,informationFragment);
                } else {
                    transaction.show(informationFragment);
                }
                break;
            case 1:
                appButton.setChecked(true);
                if (null == appFragment) {
                    appFragment = new AppFragment2();
                    transaction.add(R.id.id_content,appFragment);
                } else {
                    transaction.show(appFragment);
                }
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Commits the transaction it is given, so callers must pass a fresh one and must not reuse it
     * afterwards.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if(null != informationFragment) {
            transaction.hide(informationFragment);
        }
        if(null != appFragment) {
            transaction.hide(appFragment);
        }
        transaction.commit();
    }
}
