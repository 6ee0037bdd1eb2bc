/*
 * Checks the round trip of RsyncUtils: a signature index of the old bytes, a delta of the new
 * bytes against it, and applyDelta over the old file rebuilding the new bytes exactly. The old
 * content is written to a temporary file because applyDelta reads it through a RandomAccessFile,
 * while signature and delta work on in-memory streams. The three cases are an insert that shifts
 * old content, an empty old file, and a delta applied to a different old file, which must raise
 * ChecksumMismatchException.
 */
package com.ibm.lotus.connections.delta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RsyncUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private File oldFile(byte[] content) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), content);
        return file;
    }

    private byte[] delta(byte[] oldContent, byte[] newContent) throws IOException {
        SignatureIndex signature = RsyncUtils.buildSignatureIndex(new ByteArrayInputStream(oldContent), 64);
        ByteArrayOutputStream delta = new ByteArrayOutputStream();
        RsyncUtils.generateDeltaStream(new ByteArrayInputStream(newContent), signature, delta);
        return delta.toByteArray();
    }

    @Test
    public void signatureDeltaAndPatchRebuildTheNewFile() throws IOException {
        byte[] oldContent = new byte[4096];
        new Random(7).nextBytes(oldContent);
        byte[] newContent = new byte[4096 + 100];
        System.arraycopy(oldContent, 0, newContent, 0, 1000);
        new Random(8).nextBytes(newContent);
        // Bytes 0–999 equal the old ones, 1000–1099 are 100 new random bytes, and 1100–4195 repeat
        // old 1000–4095. The shifted run starts at 1100, which is not a multiple of the 64 given
        // to buildSignatureIndex.
        System.arraycopy(oldContent, 0, newContent, 0, 1000);
        System.arraycopy(oldContent, 1000, newContent, 1100, 3096);

        byte[] delta = delta(oldContent, newContent);
        ByteArrayOutputStream rebuilt = new ByteArrayOutputStream();
        try (RandomAccessFile current = new RandomAccessFile(oldFile(oldContent), "r")) {
            RsyncUtils.applyDelta(new ByteArrayInputStream(delta), current, rebuilt);
        }
        assertArrayEquals(newContent, rebuilt.toByteArray());
    }

    @Test
    public void anEmptyOldFileTakesTheNewBytesAsLiterals() throws IOException {
        byte[] newContent = "a short note".getBytes(StandardCharsets.UTF_8);

        // There are no old bytes to match, so all 12 bytes of the note can only come from the
        // delta itself.
        byte[] delta = delta(new byte[0], newContent);
        ByteArrayOutputStream rebuilt = new ByteArrayOutputStream();
        try (RandomAccessFile current = new RandomAccessFile(oldFile(new byte[0]), "r")) {
            RsyncUtils.applyDelta(new ByteArrayInputStream(delta), current, rebuilt);
        }
        assertArrayEquals(newContent, rebuilt.toByteArray());
    }

    @Test
    public void patchOfAnotherOldFileFailsItsChecksum() throws IOException {
        byte[] oldContent = new byte[2048];
        new Random(1).nextBytes(oldContent);
        byte[] newContent = oldContent.clone();
        // A one-bit change at index 10 leaves nearly all of the new bytes equal to old content,
        // which the unrelated file built below does not hold.
        newContent[10] ^= 1;
        byte[] delta = delta(oldContent, newContent);

        byte[] otherOld = new byte[2048];
        new Random(2).nextBytes(otherOld);
        // Reaching fail means applyDelta accepted the wrong base; the expected exception is caught
        // and left empty, so the test passes.
        try (RandomAccessFile current = new RandomAccessFile(oldFile(otherOld), "r")) {
            RsyncUtils.applyDelta(new ByteArrayInputStream(delta), current, new ByteArrayOutputStream());
            fail("a delta applied to the wrong file must not pass its digest");
        } catch (ChecksumMismatchException expected) {
        }
    }
}
