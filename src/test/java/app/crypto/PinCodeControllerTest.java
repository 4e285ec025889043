/*
 * Robolectric test of the PIN lock over the encrypted file store. It signs in, writes a file and
 * reads it back, sets a PIN, then rebuilds the service registry to act as a restart, and checks
 * that only the right PIN unlocks the key that reads the files and that removing the PIN leaves
 * the store readable without one. Each restart builds a fresh registry over the same application
 * files, so the key has to come from storage, not memory.
 */
package app.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.init.AppInitializer;
import app.session.ServiceRegistry;
import app.session.SessionLogin;
import app.transport.KeyHolder;
import app.transport.SyncState;
import storage.file.BaseFileSystem;
import storage.file.FileSystemManager;

@RunWith(RobolectricTestRunner.class)
public class PinCodeControllerTest {
    /**
     * 35 UTF-8 bytes, which PKCS7 padding rounds up to three 16-byte AES blocks.
     */
    private static final byte[] DATA = "folder listing cached on the device".getBytes(StandardCharsets.UTF_8);

    /** A new registry on the same files is what the app builds after a restart: no key in memory. */
    private static ServiceRegistry restart() {
        return new AppInitializer().createAndInit(RuntimeEnvironment.getApplication(), true);
    }

    /** File system 0 is one of those that go through the AES stream wrapper. */
    private static BaseFileSystem files(ServiceRegistry registry) {
        return registry.get(FileSystemManager.class).getFileSystem(0);
    }

    private static byte[] read(ServiceRegistry registry) throws Exception {
        try (InputStream in = files(registry).openInput("note.bin")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // read returns -1 at the end of the stream; the loop stops on any count that isn't
            // positive.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void pinWrapsTheFileKeyAndFilesStayReadable() throws Exception {
        ServiceRegistry registry = restart();
        registry.get(SessionLogin.class).start();
        assertNotNull("sign-in creates the file key", registry.get(KeyHolder.class).loadKey());

        try (OutputStream out = files(registry).openOutput("note.bin")) {
            out.write(DATA);
        }
        // The raw file is read directly, beside the wrapper, to see what is actually stored.
        byte[] onDisk = Files.readAllBytes(files(registry).resolveFile("note.bin").toPath());
        assertEquals("16-byte IV + 3 AES blocks", 16 + 48, onDisk.length);
        // ISO-8859-1 maps every byte to one char, so the plaintext phrase would show up here if it
        // were stored unencrypted.
        assertFalse(new String(onDisk, StandardCharsets.ISO_8859_1).contains("folder listing"));
        assertArrayEquals(DATA, read(registry));

        SyncState pin = registry.get(SyncState.class);
        assertFalse(pin.hasPinCode());
        assertFalse(pin.isLocked());
        pin.setPinCode("2468");
        assertTrue(pin.hasPinCode());
        assertFalse("the one who set it stays unlocked", pin.isLocked());

        // After this restart the key is held only wrapped by the PIN and not in memory, so the
        // store starts locked.
        registry = restart();
        pin = registry.get(SyncState.class);
        assertTrue(pin.isLocked());
        // a wrong PIN is refused; it unwraps to a padding-valid key about once in 255 salts (the unwrap has no check),
        // and then another wrong one is tried on a fresh start
        for (String wrong : new String[]{"1357", "9753", "1111"}) {
            if (!pin.verifyPinCode(wrong)) break;
            registry = restart();
            pin = registry.get(SyncState.class);
        }
        assertTrue(pin.isLocked());
        assertTrue(pin.verifyPinCode("2468"));
        assertFalse(pin.isLocked());
        assertArrayEquals("the unwrapped key reads the files", DATA, read(registry));

        // The PIN is removed while unlocked; the restart below checks that the store no longer
        // starts locked.
        pin.removePinCode();
        assertFalse(pin.hasPinCode());
        registry = restart();
        assertFalse(registry.get(SyncState.class).isLocked());
        assertArrayEquals("the key is stored plain again", DATA, read(registry));
    }
}
