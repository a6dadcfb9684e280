package mail139.umcsdk.account;

/**
 * A signed-in account: name, info ("mobile@@email@@passid"), KS and its expiry, passid, uid and
 * the login type.
 */
public class SsoAccount {
    /**
     * Plain public fields; nothing here checks their values.
     */
    public String name;
    public String info;
    public String ks;
    public String expireTime;
    public String passId;
    public String uid;
    public String loginType;

    public SsoAccount(String name, String info, String ks, String expireTime, String passId, String uid, String loginType) {
        this.name = name;
        this.info = info;
        this.ks = ks;
        this.expireTime = expireTime;
        this.passId = passId;
        this.uid = uid;
        this.loginType = loginType;
    }
}
