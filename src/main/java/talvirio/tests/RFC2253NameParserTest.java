/*
 * Declares RFC2253NameParserTest with no fields or methods.
 */
package talvirio.tests;

public class RFC2253NameParserTest {
}
