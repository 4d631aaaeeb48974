/*
 * Runs the stories server as a separate Java process around whatever the rule wraps, and blocks
 * until it accepts connections on local port 443. The process's output and errors both go to
 * server.log in the configured directory, which the failure message points to.
 */
package com.oblevia;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.Socket;

/**
 * Starts the stand-in stories server (stubs/example/stories) in its own JVM before a test class
 * and stops it after, so each class begins with an empty server.
 */
public class StoriesServerRule extends ExternalResource {

    private Process server;

    @Override
    protected void before() throws Throwable {
        String dir = System.getProperty("stories.server.dir");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("stories.server.classpath"),
                "example.stories.StoriesServer", dir + "/server.p12", "changeit", System.getProperty("stories.server.about"))
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        // Gives up after 202 failed connection attempts with 50 ms pauses between them, about ten
        // seconds, or at once if the process has already exited.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception notYet) {
                if (!server.isAlive() || tries > 200) {
                    throw new IllegalStateException("stories server did not start; see " + dir + "/server.log");
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        server.destroy();
        try {
            // Waiting for exit frees the port before a following before() starts a new server; an
            // interrupt is flagged again rather than lost.
            server.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
