package com.quatatec.responsecardsdk.internal.socket;

import java.io.IOException;

/**
 * Concrete class for use outside of this package.  
 * @see AbstractSocketServer
 *
 */
public final class SocketServer extends AbstractSocketServer {
    /**
     * Overridden only to make connect public on this final, package-external class; behaviour is
     * inherited unchanged.
     */
    @Override
    public void connect(final String version, final int port) throws IOException {
        super.connect(version, port);
    }
}
