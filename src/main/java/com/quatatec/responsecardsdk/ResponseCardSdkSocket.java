package com.quatatec.responsecardsdk;

import com.quatatec.responsecardsdk.internal.socket.SocketServer;

import java.io.IOException;

/**
 * <p> Main class for the Response Card SDK Socket functionality.</p>
 *
 */
public class ResponseCardSdkSocket {
  private static final String VERSION = "00";
  private static final int PORT = 9090;
  public static void main(String []args) {
    // "-1" stays only on the path that exits, so the server always receives a value from the
    // command line.
    String version = "-1";
    int port = PORT;
    if(args.length > 1) {
      try {
        // The second argument is the port; the first is always the version.
        port = Integer.parseInt(args[1]);
      } catch(NumberFormatException e) {
        // A non-numeric port falls back to the default rather than aborting.
        port = PORT;
        e.printStackTrace();
      }
      version = args[0];
    } else if(args.length == 1) {
      version = args[0];
    } else {
      System.out.println("Could not start Socket.");
      // With no arguments the process exits before any server is created.
      System.exit(-1);
    }
    SocketServer server = new SocketServer();
    try {
      server.connect(version, port);
    } catch(IOException ioe) {
      // A server that could not start, on a port in use for one, ends the program.
      ioe.printStackTrace();
      System.exit(-1);
    }

  }
}
