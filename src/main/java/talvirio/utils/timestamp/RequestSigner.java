/*
 * Class with no members that implements no interface and extends nothing.
 */
package talvirio.utils.timestamp;

public class RequestSigner
{
}
