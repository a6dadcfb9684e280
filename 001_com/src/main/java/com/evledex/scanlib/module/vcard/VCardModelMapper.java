/*
 * Converts between a ContactInfo and the flat list of VCardField rows that the edit screen shows.
 * fillItems expands a ContactInfo into rows with display labels from string resources and an order
 * key: 1 phone, 2 email, 3 org, 4 title, 5 address. toContactInfo folds the rows back. It tells
 * phone and email rows apart by label, and the other three kinds by type string. getMissingItems
 * builds blank templates for kinds that can still be added, and sortItems orders rows by the order
 * key. Labels are compared against getString results, so rows must be built with the same
 * resources that are read back.
 */
package com.evledex.scanlib.module.vcard;

import android.text.TextUtils;

import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ContactInfo;
import com.evledex.scanlib.data.bean.ContactInfo.ItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VCardModelMapper {

    /**
     * Used only for getString lookups of the display labels.
     */
    private ShowAndEditVCardActivity activity;

    VCardModelMapper(ShowAndEditVCardActivity activity) {
        this.activity = activity;
    }

    /**
     * 自定义字段对象转联系人VCard对象(字段有些不一样，层级有些不同，故做转换)
     *
     * @param vCardFields
     * @return
     */
    ContactInfo toContactInfo(List<VCardField> vCardFields) {
        ContactInfo contactInfo = new ContactInfo();

        List<ItemModel> telList = new ArrayList<>();
        List<ItemModel> emailList = new ArrayList<>();

        // Null rows are skipped, but the list itself must not be null.
        for (VCardField vCardField : vCardFields) {
            if (vCardField == null) {
                continue;
            }

            String title = vCardField.getLabel();
            String type = vCardField.getType();
            String text = vCardField.getValue();

            // Phone and email rows carry a subtype in type, so they are matched by label. Rows
            // with empty text are still kept, so a blank phone row becomes an ItemModel with an
            // empty value.
            if (activity.getString(R.string.sc_vcard_field_display_tel).equals(title)) {
                telList.add(new ItemModel(type, text));
            } else if (activity.getString(R.string.sc_vcard_field_display_email).equals(title)) {
                emailList.add(new ItemModel(type, text));
            } else if ("org".equals(type)) {
                contactInfo.setOrg(text);
            } else if ("title".equals(type)) {
                contactInfo.setJobTitle(text);
            } else if ("address".equals(type)) {
                contactInfo.setAddress(text);
            }
        }

        // Both lists are always set, possibly empty, so ContactInfo never gets null lists from
        // here.
        contactInfo.setTelList(telList);
        contactInfo.setEmailList(emailList);

        return contactInfo;
    }

    /**
     * 将联系人信息转化为列表数据进行展示
     *
     * @param contactInfo
     * @param vCardFields
     */
    void fillItems(ContactInfo contactInfo, List<VCardField> vCardFields) {
        // Rows are appended to vCardFields without clearing it. A null ContactInfo adds nothing.
        if (contactInfo == null) return;

        // 手机
        if (contactInfo.getTelList() != null && !contactInfo.getTelList().isEmpty()) {
            for (ItemModel model : contactInfo.getTelList()) {
                // Phone entries with empty values are dropped, so they never appear as rows.
                if (!TextUtils.isEmpty(model.getValue()))
                    vCardFields.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_tel),
                            model.getType(), model.getValue(), 1));
            }
        }

        // 邮箱
        if (contactInfo.getEmailList() != null && !contactInfo.getEmailList().isEmpty()) {
            for (ItemModel model : contactInfo.getEmailList()) {
                if (!TextUtils.isEmpty(model.getValue()))
                    vCardFields.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_email),
                            model.getType(), model.getValue(), 2));
            }
        }

        // 公司
        if (!TextUtils.isEmpty(contactInfo.getOrg())) {
            // Empty single-valued fields get no row. getMissingItems then offers them as
            // templates.
            vCardFields.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_org),
                    "org", contactInfo.getOrg(), 3));
        }

        // 职位
        if (!TextUtils.isEmpty(contactInfo.getJobTitle())) {
            vCardFields.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_title),
                    "title", contactInfo.getJobTitle(), 4));
        }

        // 地址
        if (!TextUtils.isEmpty(contactInfo.getAddress())) {
            vCardFields.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_address),
                    "address", contactInfo.getAddress(), 5));
        }

    }

    /**
     * 计算出不存在的数据项
     *
     * @param vCardFields
     * @return
     */
    ArrayList<VCardField> getMissingItems(List<VCardField> vCardFields) {

        // An empty result is returned for a null list, never null.
        ArrayList<VCardField> items = new ArrayList<>();

        if(vCardFields == null) return items;

        boolean hasOrg = false;
        boolean hasTitle = false;
        boolean hasAddress = false;
        // At most three phone and three email rows. A template is offered while fewer exist: two
        // phones still get a phone template, three do not.
        int phoneMax = 3;
        int emailMax = 3;
        int phoneCount = 0;
        int emailCount = 0;

        for (VCardField vCardField : vCardFields) {
            // All kinds are counted by label here, including org, title and address, unlike
            // toContactInfo which matches those by type.
            if (activity.getString(R.string.sc_vcard_field_display_tel).equals(vCardField.getLabel())) {
                phoneCount++;
            } else if (activity.getString(R.string.sc_vcard_field_display_email).equals(vCardField.getLabel())) {
                emailCount++;
            } else if (activity.getString(R.string.sc_vcard_field_display_org).equals(vCardField.getLabel())) {
                hasOrg = true;
            } else if (activity.getString(R.string.sc_vcard_field_display_title).equals(vCardField.getLabel())) {
                hasTitle = true;
            } else if (activity.getString(R.string.sc_vcard_field_display_address).equals(vCardField.getLabel())) {
                hasAddress = true;
            }
        }

        if (phoneCount < phoneMax) {
            // Templates have a null value and default type "other" for phone and email, with the
            // same order keys as fillItems so they sort alongside real rows.
            items.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_tel),
                    "other", null, 1));
        }

        if (emailCount < emailMax) {
            items.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_email),
                    "other", null, 2));
        }

        if (!hasOrg) {
            items.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_org),
                    "org", null, 3));
        }

        if (!hasTitle) {
            items.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_title),
                    "title", null, 4));
        }

        if (!hasAddress) {
            items.add(new VCardField(activity.getString(R.string.sc_vcard_field_display_address),
                    "address", null, 5));
        }

        return items;

    }

    /**
     * Sorts in place, ascending by getOrder, so orders 3, 1, 2 become 1, 2, 3. The raw Comparator
     * casts each element, so the list must hold only VCardField objects.
     */
    void sortItems(List<VCardField> vCardFields) {
        Collections.sort(vCardFields, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                VCardField first = (VCardField) lhs;
                VCardField second = (VCardField) rhs;
                return first.getOrder() >= second.getOrder() ? 1 : -1;
            }
        });
    }

}
