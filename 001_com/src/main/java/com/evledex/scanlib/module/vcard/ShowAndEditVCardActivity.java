/*
 * Edit screen for a contact. VCardModelMapper splits the ContactInfo from the start Intent into
 * VCardField rows, which VCardEditAdapter shows under a name header. A footer opens
 * ChooseVCardFieldActivity to add a field the card still lacks. The chosen field returns in
 * onActivityResult, where it is appended, the list is re-sorted and the adapter refreshed.
 * collectContact rebuilds the ContactInfo from the current rows and name.
 */
package com.evledex.scanlib.module.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ContactInfo;
import com.evledex.scanlib.ui.BaseActivity2;
import com.evledex.scanlib.util.LogUtil2;
import com.evledex.scanlib.view.decoration.ContactItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShowAndEditVCardActivity extends BaseActivity2 {

    private ImageView backIcon;
    private TextView titleView;
    private TextView moreView;

    private RecyclerView contactList;
    private View headerView;
    private View footerView;

    private TextView headerNameChar;
    private EditText headerNameEdit;

    private VCardEditAdapter contactAdapter;

    private ContactInfo contact;
    /**
     * Created in onCreate before initViews and fillContact, since both the footer click and
     * fillContact use it.
     */
    private VCardModelMapper fieldMapper;

    /**
     * One shared list: the adapter displays it, the mapper fills and sorts it, and
     * onActivityResult appends to it.
     */
    private List<VCardField> fields = new ArrayList<>();


    /**
     * The header and footer are only inflated here and are attached later, when fillContact hands
     * them to the adapter.
     */
    private void initViews() {
        bindToolbar();

        contactList = (RecyclerView) findViewById(R.id.rw_contact);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.addItemDecoration(new ContactItemDecoration(this));
        addHeader(contactList);
        addFooter(contactList);
    }


    private void addHeader(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, so it is not added to the RecyclerView directly.
        headerView = inflater.inflate(R.layout.sc_show_edit_vcard_headview, parent, false);
        headerNameChar = (TextView) headerView.findViewById(R.id.tv_name_first_char);
        headerNameEdit = (EditText) headerView.findViewById(R.id.edit_name);
    }


    private void bindToolbar() {
        backIcon = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = (TextView) findViewById(R.id.tv_more);

        titleView.setText(R.string.sc_show_edit_vcard_title);
        moreView.setText(R.string.sc_show_edit_vcard_more);

        // The click targets are the parents of the icon and text, so the whole surrounding area
        // responds.
        View backContainer = (View) backIcon.getParent();
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View moreContainer = (View) moreView.getParent();
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void addFooter(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        footerView = inflater.inflate(R.layout.sc_show_edit_vcard_footview, parent, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes contact from the current rows and name before the picker opens.
                collectContact();
                ArrayList<VCardField> missingFields = fieldMapper.getMissingItems(fields);
                // When no field is missing, only a log entry is written and nothing opens.
                if (missingFields != null && missingFields.size() > 0) {
                    ChooseVCardFieldActivity.start(ShowAndEditVCardActivity.this, missingFields);
                } else {
                    LogUtil2.buildTag("字段数量已经达到最大数量");
                }
            }
        });
    }


    private void fillContact() {
        Intent intent = getIntent();
        contact = (ContactInfo) intent.getParcelableExtra("ContactInfo");
        // A missing extra gives an empty ContactInfo, so the screen opens with no name and
        // whatever rows fillItems makes for an empty contact.
        if (contact == null) {
            contact = new ContactInfo();
        }

        if (TextUtils.isEmpty(contact.getName())) {
            headerNameEdit.setText("");
            headerNameChar.setText("");
        } else {
            headerNameEdit.setText(contact.getName());
            headerNameChar.setText(String.valueOf(contact.getName().charAt(0)));
        }

        headerNameChar.setFocusableInTouchMode(true);

        // fillItems adds rows into fields, which is still empty at this point.
        fieldMapper.fillItems(contact, fields);
        contactAdapter = new VCardEditAdapter(fields);
        contactAdapter.setHeaderView(headerView);
        contactAdapter.setFooterView(footerView);
        contactList.setAdapter(contactAdapter);
    }


    private void collectContact() {
        this.contact = fieldMapper.toContactInfo(fields);
        // An empty name box is stored as null rather than as an empty string.
        this.contact.setName(TextUtils.isEmpty(headerNameEdit.getText()) ? null
                : headerNameEdit.getText().toString());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with no data and stops here.
        if (data == null) {
            return;
        }

        if (requestCode == 101 && resultCode == RESULT_OK) {
            VCardField field = (VCardField) data.getParcelableExtra("field");
            // The new field is appended, then sortItems puts it into the mapper's order, and
            // notifyDataSetChanged redraws every row.
            fields.add(field);
            fieldMapper.sortItems(fields);
            contactAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_show_and_edit_vcard);
        fieldMapper = new VCardModelMapper(this);
        initViews();
        fillContact();
    }
}
