package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the IR-blaster device (not rebuilt): listens on 127.0.0.1 and answers each
 * one-line command from its own state, as the app's SocketConnection expects: a first and a second
 * password, and the keys it has recorded. TP is OK only for its second password, CP sets both
 * passwords, RK records a key, PK is OK for a recorded key and NOTHING otherwise, DR forgets a
 * remote's keys, CD forgets every key, A? is OK; anything else is FAIL.
 * Runs and tests point the app at it through PhonixString.SERVER_IP / SERVER_PORT.
 */
public class IRDeviceStandIn implements Runnable {
    public static final String OK = "S,OK,E";
    public static final String FAIL = "S,FAIL,E";
    public static final String NOTHING = "S,NOTHING,E";

    private final ServerSocket serverSocket;
    private final Set<String> recordedKeys = new HashSet<>();
    private String firstPassword;
    private String secondPassword;
    private String lastCommand;

    public IRDeviceStandIn(String firstPassword, String secondPassword, int port) throws IOException {
        this.firstPassword = firstPassword;
        this.secondPassword = secondPassword;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "ir-device-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized String getFirstPassword() {
        return firstPassword;
    }

    public synchronized String getSecondPassword() {
        return secondPassword;
    }

    public synchronized String getLastCommand() {
        return lastCommand;
    }

    public synchronized boolean isRecorded(String remote, String key) {
        return recordedKeys.contains(remote + "," + key);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line = in.readLine();
                if (line != null) {
                    new PrintWriter(socket.getOutputStream(), true).println(answer(line.trim()));
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Computes the reply to one command line "S,<code>,<args>,E". */
    public synchronized String answer(String command) {
        lastCommand = command;
        String[] part = command.split(",", -1);
        if (part.length < 3 || !part[0].equals("S") || !part[part.length - 1].equals("E")) {
            return FAIL;
        }
        String code = part[1];
        int args = part.length - 3;
        if (code.equals("TP") && args == 1) {
            return part[2].equals(secondPassword) ? OK : FAIL;
        } else if (code.equals("CP") && args == 2) {
            firstPassword = part[2];
            secondPassword = part[3];
            return OK;
        } else if (code.equals("RK") && args == 2) {
            recordedKeys.add(part[2] + "," + part[3]);
            return OK;
        } else if (code.equals("PK") && args == 2) {
            return recordedKeys.contains(part[2] + "," + part[3]) ? OK : NOTHING;
        } else if (code.equals("DR") && args == 1) {
            recordedKeys.removeIf(key -> key.startsWith(part[2] + ","));
            return OK;
        } else if (code.equals("CD") && args == 0) {
            recordedKeys.clear();
            return OK;
        } else if (code.equals("A?") && args == 0) {
            return OK;
        }
        return FAIL;
    }

    /** Starts a stand-in on its own: IRDeviceStandIn firstPassword secondPassword [port]. */
    public static void main(String[] args) throws Exception {
        IRDeviceStandIn device = new IRDeviceStandIn(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1367);
        System.out.println("IR device stand-in on 127.0.0.1:" + device.getPort());
        Thread.currentThread().join();
    }
}
