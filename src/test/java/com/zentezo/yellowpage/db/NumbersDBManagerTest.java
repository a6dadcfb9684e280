package com.zentezo.yellowpage.db;

import static org.junit.Assert.assertEquals;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumbersDBManagerTest {

    private static NumberEntity entry(String pageId, String name, String catalog, String phone) {
        NumberEntity entity = new NumberEntity();
        entity.setPageId(pageId);
        entity.setName(name);
        // A null catalog gives an empty array, never a null one, so p5 is saved with no catalog at
        // all.
        entity.setCatalogIds(catalog == null ? new String[0] : new String[] {catalog});
        ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
        PhonesEntity p = new PhonesEntity();
        p.setPhone(phone);
        phones.add(p);
        entity.setPhones(phones);
        return entity;
    }

    @Test
    public void savedEntriesAreFoundByCatalogAndName() {
        NumbersDBManager db = NumbersDBManager.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
        list.add(entry("p1", "招商银行", "bank", "95555"));
        list.add(entry("p2", "工商银行", "bank", "95588"));
        list.add(entry("p3", "顺丰快递", "express", "95338"));
        list.add(entry("p4", "珠海移动", "bank", "10086"));
        list.add(entry("p5", "无分类", null, "1"));
        db.saveAll(list);

        // Five entries go in, but the expected count is 3, not one per saved entry.
        assertEquals(3, db.getNumbersListSize());
        ArrayList<NumberEntity> banks = db.getNumbersListById("bank");
        assertEquals(2, banks.size());
        // Rows come back in save order, so p1 (95555) comes before p2.
        assertEquals("95555", banks.get(0).getPhones().get(0).getPhone());
        ArrayList<NumberEntity> found = db.getNumbersListBySearch("快递");
        assertEquals(1, found.size());
        assertEquals("express", found.get(0).getCatalogIds()[0]);
        // Search matches part of a name: 招商银行 and 工商银行 both hold 银行, so the count is 2.
        assertEquals(2, db.getNumbersListBySearch("银行").size());

        // a save that fails half way keeps the earlier rows
        ArrayList<NumberEntity> broken = new ArrayList<NumberEntity>();
        broken.add(entry("p9", "新条目", "bank", "1"));
        NumberEntity noPhone = entry("p10", "无号码", "bank", "2");
        // An empty phone list makes this second entry's save fail partway, and the count must
        // still be 3 afterwards.
        noPhone.setPhones(new ArrayList<PhonesEntity>());
        broken.add(noPhone);
        db.saveAll(broken);
        assertEquals(3, db.getNumbersListSize());
    }
}
