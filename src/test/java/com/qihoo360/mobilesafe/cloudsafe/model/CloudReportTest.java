/*
 * Round-trips a ScanResult2 holding a nested ThreatInfo and two Blob entries through its wire
 * encoding. It then checks that unknown leading fields are skipped and that parsing fails when a
 * required field is missing.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CloudReportTest {

    @Test
    public void nestedRepeatedAndUnknownFieldsRoundTrip() throws Exception {
        Blob blob = Blob.newBuilder().setContent(a.a.a.a.ByteString.copyFrom(new byte[] {1, 2, 3})).build();
        ThreatInfo threat = ThreatInfo.newBuilder().setLevel(2).build();
        ScanResult2 result = ScanResult2.newBuilder().setVersion(-7).setHeader(threat)
                .addEvidence(blob).addEvidence(blob).build();
        byte[] bytes = result.toByteArray();
        // computeSize must agree exactly with the number of bytes toByteArray writes.
        assertEquals(result.computeSize(), bytes.length);

        // an unknown varint field 5 and length-delimited field 6 in front are skipped
        byte[] withUnknown = new byte[bytes.length + 6];
        byte[] prefix = {0x28, (byte) 0x96, 0x01, 0x32, 0x01, 0x7f};
        // The six prefix bytes come first and the message follows at offset 6, so the reader meets
        // the unknown fields before any known one.
        System.arraycopy(prefix, 0, withUnknown, 0, 6);
        System.arraycopy(bytes, 0, withUnknown, 6, bytes.length);
        ScanResult2 back = ScanResult2.parseFrom(new a.a.a.a.a.WireReader(withUnknown));
        // Builder setters and fields differ in name: version is read back as resultCode, header as
        // hasDetail and evidence as blobs; -7 checks that a negative value survives.
        assertEquals(-7, back.resultCode);
        assertTrue(back.hasDetail);
        assertEquals(2, back.blobs.size());
        assertEquals(3, ((Blob) back.blobs.elementAt(1)).content.toByteArray()[2]);
        assertFalse(((Blob) back.blobs.elementAt(0)).hasSignature);

        try {
            // An empty Blob's bytes lack the field ScanResult2 requires, so parseFrom throws
            // MissingFieldException.
            ScanResult2.parseFrom(new a.a.a.a.a.WireReader(Blob.newBuilder().build().toByteArray()));
            fail("a message without its required field must not build");
        } catch (a.a.a.a.MissingFieldException expected) {
        }
    }
}
