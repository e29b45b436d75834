/*
 * Runs one Scenario in a fresh MicroEmulator JVM with the test classpath and fails the JUnit test
 * unless its output contains the pass line. A watchdog thread kills a hung process, and reading
 * stops at the first verdict or main-thread exception.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs one Scenario MIDlet in its own MicroEmulator JVM (the game keeps its state in
 * statics) and fails the test unless it passes.
 */
public final class Emulator {
    private Emulator() {
    }

    public static void run(Class<? extends Scenario> scenario) throws Exception {
        // The same java binary, headless AWT, an in-memory record store, and the scenario class
        // name as the MIDlet to run.
        ProcessBuilder pb = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                "org.microemu.app.Headless", "--rms", "memory", scenario.getName());
        // Errors are merged into stdout so exception lines reach the reader below.
        pb.redirectErrorStream(true);
        final Process p = pb.start();
        // After 120 seconds the process is killed, which ends readLine with null.
        Thread watchdog = new Thread() {
            public void run() {
                try {
                    Thread.sleep(120000);
                } catch (InterruptedException e) {
                    return;
                }
                p.destroyForcibly();
            }
        };
        watchdog.start();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        String line;
        while ((line = r.readLine()) != null) {
            // Lines starting with a tab and two spaces are left out of the report.
            if (!line.startsWith("\t  ")) {
                out.append(line).append('\n');
            }
            if (line.startsWith("SCENARIO ") || line.startsWith("Exception in thread \"main\"")) {
                break;
            }
        }
        // The process is killed even after a pass, since the emulator may keep running, then given
        // five seconds to exit.
        watchdog.interrupt();
        p.destroyForcibly();
        p.waitFor(5, TimeUnit.SECONDS);
        assertTrue(scenario.getSimpleName() + " did not pass:\n" + out, out.indexOf("SCENARIO PASS") >= 0);
    }
}
