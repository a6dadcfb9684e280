package mail139.umcsdk.framework.lang;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Unlike TextUtils.isEmpty, a whitespace-only string counts as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
