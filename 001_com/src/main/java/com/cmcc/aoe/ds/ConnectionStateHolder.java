package com.cmcc.aoe.ds;

/**
 * Holds the push connection's session and its state.
 */
public final class ConnectionStateHolder {

    public static final ConnectionStateHolder store = new ConnectionStateHolder();

    /** The push connection session. */
    public static final class Session {
        /**
         * volatile: a state set on one thread is seen by readers on others. It starts as not
         * available.
         */
        private volatile ConnectionState state = ConnectionState.NETWORK_NOT_AVAILABLE;

        public ConnectionState getState() {
            return state;
        }
    }

    private final Session session = new Session();

    private ConnectionStateHolder() {
    }

    public Session getSession() {
        return session;
    }

    /**
     * The only way to change the state; Session offers reads only.
     */
    public void setState(ConnectionState state) {
        session.state = state;
    }
}
