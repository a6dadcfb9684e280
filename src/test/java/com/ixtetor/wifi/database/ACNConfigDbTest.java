package com.ixtetor.wifi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetor.wifi.utility.ACNUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACNConfigDbTest {

    private ACNConfigDb cfg;

    @Before
    public void setUp() {
        Context c = RuntimeEnvironment.getApplication();
        // The database is created at the path the class opens by name, before ACNConfigDb is
        // constructed.
        File f = c.getDatabasePath("roamingcfg.dat");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table Config (Key text, Value text)");
        // AllowUpdateNetwork is "TYPE,STATE" pairs joined by '|', '*' matching any state; the
        // doubled backslash gives the regex 46000\d{10}.
        db.execSQL("insert into Config values ('AllowUpdateNetwork', 'WIFI,*|MOBILE,LOCAL'),"
                + " ('CheckImsi', 'true'), ('ImsiFilter', '46000\\d{10}'), ('LogPath', '/old')");
        db.close();
        cfg = new ACNConfigDb(c, "roamingcfg.dat", null);
    }

    @Test
    public void updateAllowedOnlyOnListedNetworks() {
        // First argument is the network type, second the roaming state, as the trailing comments
        // name them.
        assertTrue(cfg.isAllowUpdateNetwork(0, 1));   // WIFI, any state
        assertTrue(cfg.isAllowUpdateNetwork(1, 0));   // MOBILE, LOCAL
        assertFalse(cfg.isAllowUpdateNetwork(1, 1));  // MOBILE, ROAMING
        assertFalse(cfg.isAllowUpdateNetwork(3, 0));  // ETHERNET
        cfg.setValueForKey("AllowUpdateNetwork", "WIFI");
        // An entry without a state is a bad format and denies every network, WIFI included.
        assertFalse(cfg.isAllowUpdateNetwork(0, 0));  // bad format
    }

    @Test
    public void imsiFilterAndStoredValues() {
        // An IMSI must be 46000 followed by exactly ten digits, 15 characters in all; an empty
        // string fails.
        assertTrue(cfg.isValidUser("460001234567890"));
        assertFalse(cfg.isValidUser("310001234567890"));
        assertFalse(cfg.isValidUser(""));

        assertEquals("/old", cfg.getValueForKey("LogPath"));
        assertEquals(0, cfg.setValueForKey("LogPath", "/new"));
        // clearCache makes the next read go to the database, so the written value is read back
        // from storage.
        cfg.clearCache();
        assertEquals("/new", cfg.getValueForKey("LogPath"));
        assertNull(cfg.getValueForKey("NoSuchKey"));
    }

    @Test
    public void desKeyDerivedFromFeedEncryptsRoundTrip() {
        String key = cfg.generateDESedeKey("1234QOS");
        String iv = cfg.generateDESedeIv("1234QOS");
        // The key is 24 characters, as 3DES takes a 24-byte key, and the IV is its first 8
        // characters.
        assertEquals(24, key.length());
        assertEquals(key.substring(0, 8), iv);
        String enc = ACNUtility.encryptUse3DESBase64("ssid,user,1", key, iv);
        // The Base64 output must have no line breaks.
        assertFalse(enc.contains("\n"));
        assertEquals("ssid,user,1", ACNUtility.decrypteUseBase643DES(enc, key, iv));
    }
}
