package kd.swc.hsbp.business.encrypt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.login.utils.TransferUtil;
import kd.swc.hsbp.business.TestFixture;

class MultiEncryptHelperTest {

    private static final String LEADER_KEY = "leader-2024";

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // getSecretKey gives the same stored key for types 1 and 2
        TestFixture.save("hsas_secretkey", "secretkey", MultiEncryptHelper.getSecretKey("1", LEADER_KEY));
    }

    @Test
    void encodesThroughThreeLayersAndDecodesToSystemLayer() throws Exception {
        String hash = TransferUtil.sha1(LEADER_KEY).substring(0, 32);
        assertNotEquals(hash, MultiEncryptHelper.getSecretKey("2", LEADER_KEY));
        assertEquals(hash, MultiEncryptHelper.getSecretKeyData("2"));
        assertEquals(hash.substring(0, 16), MultiEncryptHelper.getSecretKeyData("1"));

        String text = "{\"实发工资\":\"8000.50\"}";
        for (String type : new String[] {"1", "2"}) {
            String cipher = MultiEncryptHelper.encode(type, 1001L, 2002L, text,
                MultiEncryptHelper.getSecretKeyData(type));
            assertFalse(cipher.contains("8000"));
            String system = MultiEncryptHelper.decode(type, 1001L, 2002L, cipher);
            assertTrue(system.startsWith("SWC$"), system);
            assertNotEquals(text, system);
            assertEquals(text, SystemEncryptHelper.decode(type, system));
        }
    }

    @Test
    void wrongPersonOrBrokenTextDecodesToNothing() throws Exception {
        String cipher = MultiEncryptHelper.encode("2", 1001L, 2002L, "8000.50",
            MultiEncryptHelper.getSecretKeyData("2"));
        assertNull(MultiEncryptHelper.decode("2", 1002L, 2002L, cipher));
        assertNull(MultiEncryptHelper.decode("2", 1001L, 2003L, cipher));
        // the system layer gives an empty text for what it cannot decrypt
        assertEquals("", SystemEncryptHelper.decode("1", "SWC$bm90IGEgY2lwaGVy"));
        // the leader layer needs a 128-bit key
        assertThrows(RuntimeException.class, () -> MultiEncryptHelper.encrypt("8000.50", "short"));
    }
}
