// Stands in for the IAIK-JCE provider class: adding it as a provider adds BouncyCastle at the end
// of the provider list (when it is not there yet).
package iaik.security.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class IAIK {

    private IAIK() {
    }

    public static void addAsProvider(boolean verbose) {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static void addAsJDK14Provider(boolean verbose) {
        addAsProvider(verbose);
    }
}
