package com.cmcc.sso.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.proxy.GbaSession;
import com.cmcc.proxy.SimInfo;

import java.util.List;

/**
 * Which SIM cards of the phone belong to which operator, told by their IMSI.
 */
public class NetworkOperator {

    private final Context context;

    public NetworkOperator(Context context) {
        this.context = context;
    }

    /**
     * Where the CMCC cards are: 0 for a single-SIM phone with a CMCC card; on a dual-SIM phone 1
     * or 2 when only that card is CMCC and 3 when both are; -1 when no card is CMCC.
     */
    public int getOperatorType() {
        List<SimInfo> sims;
        try {
            // Any failure to read the SIM list counts the same as having no matching card.
            sims = GbaSession.getSimInfoList(context);
        } catch (Exception e) {
            return -1;
        }
        // A single card gives 0, not a bit value, so the single-SIM case is kept apart from the
        // dual-SIM results 1 to 3.
        if (sims.size() == 1) {
            return isCmcc(sims.get(0).getImsi()) ? 0 : -1;
        }
        int mask = 0;
        // Bit 0 stands for the first slot and bit 1 for the second, and only two slots are
        // counted. For example, a match on the second card alone gives 2 and matches on both give
        // 3.
        for (int i = 0; i < sims.size() && i < 2; i++) {
            if (isCmcc(sims.get(i).getImsi())) {
                mask |= (1 << i);
            }
        }
        return mask == 0 ? -1 : mask;
    }

    private static boolean startsWithAny(String imsi, String... prefixes) {
        // A null or empty IMSI matches no operator.
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }
        for (String p : prefixes) {
            if (imsi.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCmcc(String imsi) {
        return startsWithAny(imsi, "46000", "46002", "46004", "46007", "46008");
    }

    public static boolean isCucc(String imsi) {
        return startsWithAny(imsi, "46001", "46006", "46009");
    }

    public static boolean isCtcc(String imsi) {
        return startsWithAny(imsi, "46003", "46005", "46011");
    }
}
