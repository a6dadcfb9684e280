package com.zentezo.yellowpage.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zentezo.yellowpage.entity.ProvinceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProvinceDBManagerTest {

    private static ArrayList<ProvinceEntity> provinces(int count) {
        ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
        for (int i = 1; i <= count; i++) {
            ProvinceEntity entity = new ProvinceEntity();
            entity.setProvinceId(i);
            entity.setName("省份" + i);
            list.add(entity);
        }
        return list;
    }

    @Test
    public void aSaveThatFailsOnAFullDiskKeepsTheSavedProvinces() {
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ProvinceDBManager.class, "mInstance", null);
        ProvinceDBManager db = ProvinceDBManager.getInstance(RuntimeEnvironment.getApplication());
        db.saveAll(provinces(3));
        assertEquals(3, db.getAllProvinceList().size());

        // the disk is full: the database cannot grow past its present size
        SQLiteDatabase file = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        file.setMaximumSize(1);
        try {
            db.saveAll(provinces(2000));
        } catch (SQLiteException e) {
            // SQLite rolls a full disk's transaction back itself, so the rollback that ends it fails
        }

        assertEquals(3, db.getAllProvinceList().size());
    }
}
