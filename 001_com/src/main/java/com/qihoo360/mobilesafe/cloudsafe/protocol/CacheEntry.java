/*
 * Holds a key, a two-byte token and an absolute expiry time in milliseconds, all filled in by
 * V6ProtocolCodec.parseResponse.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

class CacheEntry {
    public byte[] key;
    public long expiresAt = 0;
    public byte[] token;

    CacheEntry() {
    }
}
