/*
 * Checks the layered salary encryption: a leader key stored through getSecretKey, per-person
 * encoding keyed by two ids for types 1 and 2, and the system layer whose key comes from a JVM
 * property. It also covers the failures for a wrong id, a missing or too short key, and type 0.
 * setUp sets the property and stores the leader key before each test, and tearDown removes the
 * property.
 */
package kd.swc.hsbp.business.encrypt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.login.utils.TransferUtil;
import kd.swc.hsbp.business.TestFixture;

class MultiEncryptHelperTest {

    private static final String LEADER_KEY = "leader-2024";

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // the system node key is a setting of the host: key,extension
        System.setProperty("swc.hsbp.systemkey", "test@SysKey#0001,test@Extension#1");
        // getSecretKey gives the same stored key for types 1 and 2
        TestFixture.save("hsas_secretkey", "secretkey", MultiEncryptHelper.getSecretKey("1", LEADER_KEY));
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("swc.hsbp.systemkey");
    }

    @Test
    void encodesThroughThreeLayersAndDecodesToPlainText() throws Exception {
        // getSecretKey does not return the hash itself, yet getSecretKeyData restores it: all 32
        // characters for type 2 and the first 16 for type 1.
        String hash = TransferUtil.sha1(LEADER_KEY).substring(0, 32);
        assertNotEquals(hash, MultiEncryptHelper.getSecretKey("2", LEADER_KEY));
        assertEquals(hash, MultiEncryptHelper.getSecretKeyData("2"));
        assertEquals(hash.substring(0, 16), MultiEncryptHelper.getSecretKeyData("1"));

        String text = "{\"实发工资\":\"8000.50\"}";
        for (String type : new String[] {"1", "2"}) {
            // Both types must round-trip and hide the amount, and the two ids passed to encode
            // must be given again to decode.
            String cipher = MultiEncryptHelper.encode(type, 1001L, 2002L, text,
                MultiEncryptHelper.getSecretKeyData(type));
            assertFalse(cipher.contains("8000"));
            assertEquals(text, MultiEncryptHelper.decode(type, 1001L, 2002L, cipher));
        }
        // The system layer on its own marks its output with the SWC$ prefix and decodes back to
        // the text.
        String system = SystemEncryptHelper.encode("1", text);
        assertTrue(system.startsWith("SWC$"), system);
        assertEquals(text, SystemEncryptHelper.decode("1", system));
    }

    @Test
    void wrongPersonOrBrokenTextDecodesToNothing() throws Exception {
        String cipher = MultiEncryptHelper.encode("2", 1001L, 2002L, "8000.50",
            MultiEncryptHelper.getSecretKeyData("2"));
        // Changing either id makes decoding yield null rather than throw.
        assertNull(MultiEncryptHelper.decode("2", 1002L, 2002L, cipher));
        assertNull(MultiEncryptHelper.decode("2", 1001L, 2003L, cipher));
        // a system layer that cannot be decrypted is an error, not an empty text
        assertThrows(KDException.class, () -> SystemEncryptHelper.decode("1", "SWC$bm90IGEgY2lwaGVy"));
        // the leader layer needs a 128-bit key
        assertThrows(RuntimeException.class, () -> MultiEncryptHelper.encrypt("8000.50", "short"));
    }

    @Test
    void systemKeyComesFromTheSettingAndABadOneFailsTheEncoding() {
        // A key that is too short makes the system encoding fail, and an unset property does too.
        System.setProperty("swc.hsbp.systemkey", "short,ext");
        assertThrows(KDException.class, () -> SystemEncryptHelper.encode("1", "8000.50"));
        System.clearProperty("swc.hsbp.systemkey");
        assertThrows(KDException.class, () -> SystemEncryptHelper.encode("1", "8000.50"));
    }

    @Test
    void typeZeroSkipsTheHash() {
        // Type 0 gives an empty stored key instead of a hash.
        assertEquals("", MultiEncryptHelper.getSecretKey("0", LEADER_KEY));
        // without a hash there is no 128-bit key for the person layer
        RuntimeException e = assertThrows(RuntimeException.class,
            () -> MultiEncryptHelper.encode("0", 1001L, 2002L, "8000.50", "0123456789abcdef"));
        assertEquals("The given AES key is too short.", e.getMessage());
    }
}
