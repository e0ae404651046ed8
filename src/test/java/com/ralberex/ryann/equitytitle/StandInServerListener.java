package com.ralberex.ryann.equitytitle;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stand-in back end (stubs/server) as its own process for the test run, unless one runs. */
public class StandInServerListener extends RunListener {
    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (listening()) {
            return;
        }
        String cp = "target/server-classes" + File.pathSeparator + "target/server-lib/*";
        server = new ProcessBuilder("java", "-cp", cp, "standin.StandInServer")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        // Up to 100 polls 100 ms apart, each connect waiting at most 200 ms: about 10 to 30
        // seconds in all.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.destroy();
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
