package mail139.umcsdk.interfaces;

/**
 * Result of getting an access token: success, code, description, token, its expiry and the user.
 */
public interface CallbackGetAccessToken {
    void onCallback(boolean success, String code, String desc, String accessToken, String expiresIn, String user);
}
