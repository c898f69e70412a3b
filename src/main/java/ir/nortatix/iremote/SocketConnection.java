/*
 * Sends a single command string over a fresh TCP connection to the server named in PhonixString
 * and delivers the reply through the SocketResponse callback. doInBackground connects on the
 * worker thread, writes the command, arms a 10-second watchdog on the handler and blocks on
 * readLine. onPostExecute then cancels the watchdog and passes the text to processFinish on the UI
 * thread. The watchdog and the worker share the socket, the streams and the isClosed flag, so
 * whichever side closes first tells the other not to close again.
 */
package ir.nortatix.iremote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.utility.constants.PhonixString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Sends one command to the fixed server and returns the first reply line. Any connect or I/O
 * failure is logged and closes the socket, and the result is then an empty string.
 */
public class SocketConnection extends AsyncTask<String, String, String> {
    /**
     * Called unconditionally in onPostExecute, so it must be non-null when the task finishes.
     */
    public SocketResponse response = null;
    String command;
    Context context;
    Activity activity;
    LinearLayout linearLayout;
    /**
     * Created once per instance and connected in doInBackground, so each instance makes one
     * connection.
     */
    Socket clientSocket = new Socket();
    private String serverResponse;
    /**
     * Collects at most one line, because only one readLine call is made.
     */
    StringBuilder responseString = new StringBuilder();
    ProgressDialog progressDialog = ProgressDialog.getInstance();
    private PrintWriter printwriter;
    BufferedReader in;
    Runnable runnable;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the watchdog runs
     * there and not on the worker thread.
     */
    final Handler handler = new Handler();
    /**
     * Set by the watchdog after it closes the socket, so the worker skips its own close sequence.
     */
    boolean isClosed = false;

    public SocketConnection(Context context, Activity activity, LinearLayout linearLayout, String command,SocketResponse response) {
        this.response = response;
        this.context = context;
        this.command = command;
        this.activity = activity;
        this.linearLayout = linearLayout;
    }

    @Override
    protected String doInBackground(String... values) {
        try {
            // Reset before connecting so the flag reflects only this run.
            isClosed = false;
            InetSocketAddress socketAddress = new InetSocketAddress(PhonixString.SERVER_IP, PhonixString.SERVER_PORT);
            // Waits up to 4000 ms; a timeout or refusal throws an IOException that the second
            // catch handles.
            clientSocket.connect(socketAddress, 4000);
            if (clientSocket.isConnected()) {

                printwriter = new PrintWriter(clientSocket.getOutputStream(), true);
                // println appends the platform line separator after the explicit "\r\n", so the
                // server receives the command followed by both terminators.
                printwriter.println(command + "\r\n");
                printwriter.flush();

                in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

                // Closes the connection if no response arrives within the timeout
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clientSocket.setKeepAlive(false);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        printwriter.close();
                        try {
                            in.close();
                            clientSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        isClosed = true;
                    }
                };
                // After 10000 ms the watchdog closes the socket, and the readLine blocked below
                // then fails with an IOException that ends in the catch block.
                handler.postDelayed(runnable, 10000);

                // Returns null when the server closes without sending a line, which leaves
                // responseString empty.
                serverResponse = in.readLine();
                if (serverResponse != null) responseString.append(serverResponse);

                if(!isClosed){
                    clientSocket.setKeepAlive(false);
                    printwriter.close();
                    in.close();
                    clientSocket.close();
                }
            } else
                throw new SocketException("could not connect to server");

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.i("devlog", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("devlog", e.getMessage());
            try {
                clientSocket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
        }

        // Holds the first reply line, or an empty string if nothing was read.
        return responseString.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Cancels the pending watchdog so it does not fire after a reply has already arrived.
        handler.removeCallbacks(runnable);
        response.processFinish(result);
    }

    /**
     * Implemented by callers to receive the reply text on the UI thread.
     */
    public interface SocketResponse {
        void processFinish(String output);
    }
}
