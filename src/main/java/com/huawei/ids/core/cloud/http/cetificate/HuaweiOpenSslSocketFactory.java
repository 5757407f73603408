/*
 * Wraps a delegate SSLSocketFactory so that each socket it creates keeps only those enabled cipher
 * suites that also appear in the CIPHER_SUITE_LIST constant. The constructor chooses the delegate:
 * the factory of the given SSLContext when one is available, otherwise the one a previous instance
 * stored in the shared static field. All six createSocket overloads forward to the delegate and
 * then filter the new socket before returning it. The two cipher-suite queries pass straight
 * through, so they report the delegate's unfiltered lists.
 */
package com.huawei.ids.core.cloud.http.cetificate;

import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HuaweiOpenSslSocketFactory extends SSLSocketFactory {
    private static final String TAG = "HuaweiOpenSslSocketFactory";

    /**
     * Static, so it is shared by all instances and the most recent successful constructor call
     * sets it. Instances built without a usable context take it as their delegate.
     */
    private static SSLSocketFactory sSslSocketFactory;

    /**
     * The delegate of this instance. Every method below requires it to be set.
     */
    private SSLSocketFactory mSslSocketFactory;

    public HuaweiOpenSslSocketFactory(SSLContext sslContext) {
        super();
        // Starting from the shared factory means that a null context, or one whose factory is
        // null, still leaves this instance with the delegate from an earlier successful
        // construction.
        mSslSocketFactory = sSslSocketFactory;
        if (sslContext == null) {
            return;
        }

        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        if (socketFactory == null) {
            Logger.error(TAG, "socketFactory is null error!");
            return;
        }
        // The shared fallback is replaced only here, after a non-null factory has been obtained,
        // so a failed construction never clears it.
        sSslSocketFactory = socketFactory;
        mSslSocketFactory = socketFactory;
    }

    /**
     * Filters a socket's enabled suites against the allow-list; a socket that is not an SSLSocket,
     * or has no enabled suites, is returned untouched apart from an error log.
     */
    private void setEnableSafeCipherSuites(Socket socket) {
        Logger.debug(TAG, "enter setEnableSafeCipherSuites");
        if (!(socket instanceof SSLSocket)) {
            Logger.error(TAG, "socket is not instanceof SSLSocket");
            return;
        }
        SSLSocket sslSocket = (SSLSocket) socket;
        String[] enabledCipherSuites = sslSocket.getEnabledCipherSuites();
        if (enabledCipherSuites == null || enabledCipherSuites.length == 0) {
            Logger.error(TAG, "Current enabled cipherSuites is invalid!");
            return;
        }

        // Keeps the enabled order: with enabled suites [A, B, C] and only C and A in the list, the
        // socket ends up with [A, C]; if nothing matches, an empty array is set.
        List<String> safeCipherSuites = new ArrayList<>();
        for (String cipherSuite : enabledCipherSuites) {
            if (HuaweiCipherConstant.CIPHER_SUITE_LIST.contains(cipherSuite)) {
                safeCipherSuites.add(cipherSuite);
            }
        }
        sslSocket.setEnabledCipherSuites(safeCipherSuites.toArray(new String[safeCipherSuites.size()]));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mSslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mSslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = mSslSocketFactory.createSocket(socket, host, port, autoClose);
        setEnableSafeCipherSuites(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket sslSocket = mSslSocketFactory.createSocket(host, port);
        setEnableSafeCipherSuites(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        Socket sslSocket = mSslSocketFactory.createSocket(host, port, localHost, localPort);
        setEnableSafeCipherSuites(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket sslSocket = mSslSocketFactory.createSocket(host, port);
        setEnableSafeCipherSuites(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket sslSocket = mSslSocketFactory.createSocket(address, port, localAddress, localPort);
        setEnableSafeCipherSuites(sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Even an unconnected socket is filtered here, so the restricted list is already in place
        // when the caller later connects and the handshake runs.
        Socket sslSocket = mSslSocketFactory.createSocket();
        setEnableSafeCipherSuites(sslSocket);
        return sslSocket;
    }
}
