/*
 * Empty class with no fields or methods.
 */
package talvirio.tests;

public class UserTrustDecider {
}
