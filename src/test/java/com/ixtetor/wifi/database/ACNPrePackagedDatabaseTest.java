package com.ixtetor.wifi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNPrePackagedDatabaseTest {

    @Test
    public void roamingHotspotQueries() {
        Context c = RuntimeEnvironment.getApplication();
        File f = c.getDatabasePath("roamingdb.dat");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table HotspotDBList (SSID text, Region text, Operator text)");
        // The last SSID is x' or '1'='1 (quotes doubled for SQL), to check how lookup values are
        // quoted.
        db.execSQL("insert into HotspotDBList values ('PCCW','Hong Kong','PCCW'), ('CMCC','Hong Kong','CSL'),"
                + " ('CMCC','Macau','CTM'), ('PCCW','Hong Kong','PCCW2'), ('x'' or ''1''=''1','Tokyo','NTT')");
        db.close();

        ACNPrePackagedDatabase roamingDb = new ACNPrePackagedDatabase("roamingdb.dat");
        // init returns 0 when the database file is already in place.
        assertEquals(0, roamingDb.init(c));

        // distinct and sorted by the target column
        assertEquals(Arrays.asList("CMCC", "PCCW"), roamingDb.getValues("HotspotDBList", "SSID", "Region", "Hong Kong"));
        // No match gives null, not an empty list.
        assertNull(roamingDb.getValues("HotspotDBList", "SSID", "Region", "Seoul"));
        // Without a filter every distinct SSID comes back, sorted.
        assertEquals(Arrays.asList("CMCC", "PCCW", "x' or '1'='1"), roamingDb.getValues("HotspotDBList", "SSID"));
        // getRecords returns every matching row, so both CMCC rows count.
        assertEquals(2, roamingDb.getRecords("HotspotDBList", "SSID", "CMCC").size());
        assertEquals("Macau", roamingDb.getValue("HotspotDBList", "Region", "Operator", "CTM"));
        // the search value is bound, not spliced into the SQL
        assertNull(roamingDb.getRecord("HotspotDBList", "SSID", "' or '1'='1"));
        assertEquals("NTT", roamingDb.getRecord("HotspotDBList", "SSID", "x' or '1'='1").getValue("Operator"));
    }

    @Test
    public void missingFileWithoutBundledResourceFailsInit() {
        ACNPrePackagedDatabase db = new ACNPrePackagedDatabase("nosuchdb.dat");
        // With neither the file nor a bundled resource of that name, init returns 1000.
        assertEquals(1000, db.init(RuntimeEnvironment.getApplication()));
    }
}
