/*
 * Answer message with uneven presence rules. error_code is always written, req_id only when its
 * flag is set, and wifi_result only when it is non-null. parseFrom reads tags until readTag
 * returns 0 or less, routes tags 1 to 3 to the setters and skips the rest. A message lacking tag 1
 * therefore parses with error_code 0.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

/**
 * The Wi-Fi cloud-check answer: error code (1; 0 means success), the request id it answers (2)
 * and the Base64 JSON result (3).
 */
public final class RespondMessage extends a.a.a.a.Message {
    public final int error_code;
    public final int req_id;
    public final boolean hasReq_id;
    public final a.a.a.a.ByteString wifi_result;

    RespondMessage(Builder builder) {
        this.error_code = builder.error_code;
        this.req_id = builder.req_id;
        this.hasReq_id = builder.hasReq_id;
        this.wifi_result = builder.wifi_result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int computeSize() {
        // error_code has no has flag, so tag 1 is counted and written even when the value is 0.
        int size = WireSize.intSize(1, error_code);
        if (hasReq_id) size += WireSize.intSize(2, req_id);
        // Presence of the result is decided by null, not by a flag, so setWifi_result(null) leaves
        // tag 3 out.
        if (wifi_result != null) size += WireSize.bytesSize(3, wifi_result);
        return size;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        writer.writeInt(1, error_code);
        if (hasReq_id) writer.writeInt(2, req_id);
        if (wifi_result != null) writer.writeBytes(3, wifi_result);
    }

    public static RespondMessage parseFrom(byte[] data) throws IOException {
        a.a.a.a.a.WireReader reader = new a.a.a.a.a.WireReader(data);
        Builder builder = newBuilder();
        // The last occurrence of a repeated tag wins, since each occurrence calls the setter
        // again.
        for (int tag = reader.readTag(); tag > 0; tag = reader.readTag()) {
            switch (tag) {
                case 1: builder.setError_code(reader.readInt(tag)); break;
                case 2: builder.setReq_id(reader.readInt(tag)); break;
                case 3: builder.setWifi_result(reader.readBytes(tag)); break;
                default: reader.skipField(); break;
            }
        }
        return builder.build();
    }

    public static final class Builder {
        int error_code;
        int req_id;
        boolean hasReq_id;
        a.a.a.a.ByteString wifi_result;

        Builder() {
        }

        /**
         * Sets no flag, matching writeFields, which always emits error_code.
         */
        public Builder setError_code(int value) { error_code = value; return this; }
        public Builder setReq_id(int value) { req_id = value; hasReq_id = true; return this; }
        public Builder setWifi_result(a.a.a.a.ByteString value) { wifi_result = value; return this; }

        public RespondMessage build() {
            return new RespondMessage(this);
        }
    }
}
