/*
 * Holds one user's login name and password together with three flags: remember password,
 * auto-login, and first run. Only plain getters and setters are provided, with no validation.
 */
package com.chinamobile.cmccwifi.datamodule;

public class UserModule {

    /**userName*/
    private String name;
    /**password*/
    private String password;
    /**remeberPassword Flag ,true:remeber;false:clear*/
    private boolean isRememberPassword;
    /**autoLogin Flag ,true:autoLogin;false:clear*/
    private boolean isAutoLogin;
    /**preferences record Flag ,true:first load this application in this SmartPhone, others later*/
    private boolean isFirst;

    public UserModule() {
    }

    /**
     * Argument order is name, password, remember, autoLogin, first; the three booleans are
     * positional, so swapping them compiles silently.
     */
    public UserModule(String name, String password, boolean isRememberPassword, boolean isAutoLogin, boolean isFirst) {
        this.name = name;
        this.password = password;
        this.isRememberPassword = isRememberPassword;
        this.isAutoLogin = isAutoLogin;
        this.isFirst = isFirst;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Setters drop the field's is prefix: setRememberPassword writes isRememberPassword, and the
     * getter isRememberPassword reads it back; the same pattern holds for auto-login and first
     * run.
     */
    public void setRememberPassword(boolean isRememberPassword) {
        this.isRememberPassword = isRememberPassword;
    }

    public boolean isRememberPassword() {
        return isRememberPassword;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

}
