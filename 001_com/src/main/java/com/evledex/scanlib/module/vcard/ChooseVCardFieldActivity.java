/*
 * Screen that lists the VCardFields passed in its start Intent and lets the user pick one.
 * ChooseFieldAdapter returns the pick and closes the screen, while cancel closes it without a
 * result. start launches it for result with request code 101, which the caller matches in
 * onActivityResult.
 */
package com.evledex.scanlib.module.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.ui.BaseActivity2;
import com.evledex.scanlib.util.ViewUtil;
import com.evledex.scanlib.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseVCardFieldActivity extends BaseActivity2 {

    private TextView cancelView;
    private TextView titleView;
    private RecyclerView fieldList;
    private List<VCardField> fields;


    /**
     * Must run after setContentView because it looks views up in the inflated layout, and
     * loadFields depends on fieldList being set here.
     */
    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        fieldList = (RecyclerView) findViewById(R.id.rw_fields);

        titleView.setText(R.string.sc_choose_field_title);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fieldList.setLayoutManager(new LinearLayoutManager(this));
        // The divider is half a dp thick, converted to pixels for the current screen density.
        DividerItemDecoration divider = new DividerItemDecoration(
                getResources().getColor(R.color.sc_gray_dedede),
                (int) ViewUtil.dpToPx(this, 0.5f), true);
        fieldList.addItemDecoration(divider);
    }


    public static void start(Activity ac, ArrayList<VCardField> fields) {
        Intent intent = new Intent(ac, ChooseVCardFieldActivity.class);
        intent.putParcelableArrayListExtra("field", fields);
        // Request code 101 is the value ShowAndEditVCardActivity checks when the pick comes back.
        ac.startActivityForResult(intent, 101);
    }


    private void loadFields() {
        Intent intent = getIntent();
        // The same "field" key carries the list in and the single chosen field back out.
        fields = intent.getParcelableArrayListExtra("field");
        // A missing or empty list is replaced by a new empty list, so the adapter always gets a
        // non-null list and the screen shows no rows.
        if (fields == null || fields.isEmpty()) {
            fields = new ArrayList<>();
        }
        fieldList.setAdapter(new ChooseFieldAdapter(this, fields));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_choose_vcard_field);
        initViews();
        loadFields();
    }
}
