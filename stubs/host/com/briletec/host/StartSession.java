package com.briletec.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start's session: launches Pronto on the host, prints each screen, and runs the commands
 * read from standard input (one a line, see Host.command) until its end or "quit".
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.addContact("Alice Smith", "+1 555 0101", "+1 555 0102");
        host.addContact("Bob Jones", "+1 555 0199");
        host.launch();
        System.out.println(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.command(line);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
            System.out.println(host.screen());
        }
        host.server.stop();
    }
}
