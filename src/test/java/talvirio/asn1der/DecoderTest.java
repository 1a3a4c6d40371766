/*
 * Runs Decoder's main with no arguments and passes if it throws nothing.
 */
package talvirio.asn1der;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class DecoderTest {

    @Test
    void parsesItsSampleStructure() throws Exception {
        assertDoesNotThrow(() -> Decoder.main(new String[0]));
    }
}
