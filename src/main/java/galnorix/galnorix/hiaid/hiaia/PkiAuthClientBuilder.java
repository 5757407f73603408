/*
 * Holds a process-wide builder whose only job is to create the PKI auth client by loading the
 * implementation class by name. The nested holder creates the single instance the first time
 * getInstance runs, so the reflective load happens only once. If that load fails, getClient
 * returns null for the life of the process.
 */
package galnorix.galnorix.hiaid.hiaia;

import android.util.Log;

public class PkiAuthClientBuilder {
    private static class Holder {
        private static PkiAuthClientBuilder INSTANCE = new PkiAuthClientBuilder();
    }

    static PkiAuthClientBuilder getInstance() {
        return PkiAuthClientBuilder.Holder.INSTANCE;
    }

    private PkiAuthClient client;

    /**
     * Get an instance of PKI Auth client.
     *
     * @return Instance of PKI Auth client.
     */
    public PkiAuthClient getClient() {
        return client;
    }

    private PkiAuthClientBuilder() {
        // Class.forName also runs the loaded class's static initializer, which installs the
        // keystore provider that the client uses.
        try {
            // Load class dynamically, aim to get the instance of PKI auth client
            Object clientObject = Class.forName("galnorix.galnorix.hiaid.hiaia.c").newInstance();

            // A loaded class that doesn't implement PkiAuthClient leaves client null, the same
            // result as a failed load.
            if (clientObject instanceof PkiAuthClient) {
                this.client = (PkiAuthClient) clientObject;
                Log.i("PKIAuthClientBuilder", "PKIAuthClient: install success.");
            } else {
                Log.e("PKIAuthClientBuilder", "PKIAuthClient: install failed.");
            }
        } catch (ClassNotFoundException classNotFoundException) {
            Log.e("PKIAuthClientBuilder", "PKIAuthClient: no found.");
        } catch (IllegalAccessException illegalAccessException) {
            Log.e("PKIAuthClientBuilder", "PKIAuthClient: can not access.");
        } catch (InstantiationException instantiationException) {
            Log.e("PKIAuthClientBuilder", "PKIAuthClient: can not access.");
        }
    }
}
