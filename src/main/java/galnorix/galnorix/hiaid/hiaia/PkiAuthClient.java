package galnorix.galnorix.hiaid.hiaia;

/**
 * Interface of PKIAuthClient
 */
public interface PkiAuthClient {
    /**
     * Get a builder of PKIAuthClient.
     *
     * @return PKIAuthClientBuilder
     */
    static PkiAuthClientBuilder getBuilder() {
        // Returns the process-wide builder; its client is null when the implementation could not
        // be loaded.
        return PkiAuthClientBuilder.getInstance();
    }

    /**
     * Build authentication messages.
     * @param kid Certificate alias name.
     *
     * @return String with Base64 encode
     */
    String buildAuthorization(String kid);
}
