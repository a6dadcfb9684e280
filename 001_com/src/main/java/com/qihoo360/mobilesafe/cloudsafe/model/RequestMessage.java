/*
 * Immutable request message, filled through its Builder and serialized one field at a time. Each
 * field pairs a value with a has flag that its setter turns on. computeSize and writeFields emit
 * only the flagged fields, in tag order 1 to 11. parseFrom reads tags until readTag returns 0 or
 * less, passes each known tag to the matching setter and skips unknown ones, so a round trip keeps
 * which fields were present. computeSize and writeFields must test the same flags with the same
 * tags, or the size would not describe the written bytes.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

/**
 * The Wi-Fi cloud-check request: request id (1), machine id (2), uv (3), product (4), combo (5),
 * debug (6), client version (7), IMSI (8), IMEI (9), network type (10) and the Base64 JSON query
 * (11). Each field is written only when it was set.
 */
public final class RequestMessage extends a.a.a.a.Message {
    public final int req_id;
    /**
     * Kept apart from the value because 0, false or null can be a set value; only this flag
     * decides whether tag 1 is emitted.
     */
    public final boolean hasReq_id;
    public final String mid;
    public final boolean hasMid;
    public final int uv;
    public final boolean hasUv;
    public final String product;
    public final boolean hasProduct;
    public final String combo;
    public final boolean hasCombo;
    public final boolean debug;
    public final boolean hasDebug;
    public final String client_version;
    public final boolean hasClient_version;
    public final String imsi;
    public final boolean hasImsi;
    public final String imei;
    public final boolean hasImei;
    public final int net_type;
    public final boolean hasNet_type;
    public final a.a.a.a.ByteString wifi_query;
    public final boolean hasWifi_query;

    /**
     * Copies every value and flag at this moment; later setter calls on the same builder do not
     * reach this instance.
     */
    RequestMessage(Builder builder) {
        this.req_id = builder.req_id;
        this.hasReq_id = builder.hasReq_id;
        this.mid = builder.mid;
        this.hasMid = builder.hasMid;
        this.uv = builder.uv;
        this.hasUv = builder.hasUv;
        this.product = builder.product;
        this.hasProduct = builder.hasProduct;
        this.combo = builder.combo;
        this.hasCombo = builder.hasCombo;
        this.debug = builder.debug;
        this.hasDebug = builder.hasDebug;
        this.client_version = builder.client_version;
        this.hasClient_version = builder.hasClient_version;
        this.imsi = builder.imsi;
        this.hasImsi = builder.hasImsi;
        this.imei = builder.imei;
        this.hasImei = builder.hasImei;
        this.net_type = builder.net_type;
        this.hasNet_type = builder.hasNet_type;
        this.wifi_query = builder.wifi_query;
        this.hasWifi_query = builder.hasWifi_query;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        // Example: with only req_id and mid set, the size is intSize(1, req_id) plus stringSize(2,
        // mid); every other term is skipped.
        if (hasReq_id) size += WireSize.intSize(1, req_id);
        if (hasMid) size += WireSize.stringSize(2, mid);
        if (hasUv) size += WireSize.intSize(3, uv);
        if (hasProduct) size += WireSize.stringSize(4, product);
        if (hasCombo) size += WireSize.stringSize(5, combo);
        if (hasDebug) size += WireSize.boolSize(6, debug);
        if (hasClient_version) size += WireSize.stringSize(7, client_version);
        if (hasImsi) size += WireSize.stringSize(8, imsi);
        if (hasImei) size += WireSize.stringSize(9, imei);
        if (hasNet_type) size += WireSize.intSize(10, net_type);
        if (hasWifi_query) size += WireSize.bytesSize(11, wifi_query);
        return size;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        // Mirrors computeSize field for field, with the same flags and tags in the same order.
        if (hasReq_id) writer.writeInt(1, req_id);
        if (hasMid) writer.writeString(2, mid);
        if (hasUv) writer.writeInt(3, uv);
        if (hasProduct) writer.writeString(4, product);
        if (hasCombo) writer.writeString(5, combo);
        if (hasDebug) writer.writeBool(6, debug);
        if (hasClient_version) writer.writeString(7, client_version);
        if (hasImsi) writer.writeString(8, imsi);
        if (hasImei) writer.writeString(9, imei);
        if (hasNet_type) writer.writeInt(10, net_type);
        if (hasWifi_query) writer.writeBytes(11, wifi_query);
    }

    public static RequestMessage parseFrom(byte[] data) throws IOException {
        // Any IOException raised while reading propagates to the caller; no partial message is
        // returned.
        return parseFrom(new a.a.a.a.a.WireReader(data));
    }

    static RequestMessage parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        Builder builder = newBuilder();
        // A repeated tag passes through its setter again, so the last occurrence wins.
        for (int tag = reader.readTag(); tag > 0; tag = reader.readTag()) {
            switch (tag) {
                case 1: builder.setReq_id(reader.readInt(tag)); break;
                case 2: builder.setMid(reader.readString(tag)); break;
                case 3: builder.setUv(reader.readInt(tag)); break;
                case 4: builder.setProduct(reader.readString(tag)); break;
                case 5: builder.setCombo(reader.readString(tag)); break;
                case 6: builder.setDebug(reader.readBool(tag)); break;
                case 7: builder.setClient_version(reader.readString(tag)); break;
                case 8: builder.setImsi(reader.readString(tag)); break;
                case 9: builder.setImei(reader.readString(tag)); break;
                case 10: builder.setNet_type(reader.readInt(tag)); break;
                case 11: builder.setWifi_query(reader.readBytes(tag)); break;
                // Unknown tags are skipped rather than rejected, so messages carrying extra fields
                // still parse.
                default: reader.skipField(); break;
            }
        }
        return builder.build();
    }

    /**
     * Mutable collector: each setter stores the value, marks it present and returns the builder
     * for chaining. A setter given null still marks its field present.
     */
    public static final class Builder {
        int req_id;
        boolean hasReq_id;
        String mid;
        boolean hasMid;
        int uv;
        boolean hasUv;
        String product;
        boolean hasProduct;
        String combo;
        boolean hasCombo;
        boolean debug;
        boolean hasDebug;
        String client_version;
        boolean hasClient_version;
        String imsi;
        boolean hasImsi;
        String imei;
        boolean hasImei;
        int net_type;
        boolean hasNet_type;
        a.a.a.a.ByteString wifi_query;
        boolean hasWifi_query;

        /**
         * Package-private; outside callers obtain builders through newBuilder.
         */
        Builder() {
        }

        public Builder setReq_id(int value) { req_id = value; hasReq_id = true; return this; }
        public Builder setMid(String value) { mid = value; hasMid = true; return this; }
        public Builder setUv(int value) { uv = value; hasUv = true; return this; }
        public Builder setProduct(String value) { product = value; hasProduct = true; return this; }
        public Builder setCombo(String value) { combo = value; hasCombo = true; return this; }
        public Builder setDebug(boolean value) { debug = value; hasDebug = true; return this; }
        public Builder setClient_version(String value) { client_version = value; hasClient_version = true; return this; }
        public Builder setImsi(String value) { imsi = value; hasImsi = true; return this; }
        public Builder setImei(String value) { imei = value; hasImei = true; return this; }
        public Builder setNet_type(int value) { net_type = value; hasNet_type = true; return this; }
        public Builder setWifi_query(a.a.a.a.ByteString value) { wifi_query = value; hasWifi_query = true; return this; }

        /**
         * Every call makes a new message from the current state, so one builder can produce
         * several messages.
         */
        public RequestMessage build() {
            return new RequestMessage(this);
        }
    }
}
