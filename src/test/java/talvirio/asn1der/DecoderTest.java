package talvirio.asn1der;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DecoderTest {

    @Test
    void parsesItsSampleStructure() throws Exception {
        assertEquals("", new Decoder().Decode(null));
    }
}
