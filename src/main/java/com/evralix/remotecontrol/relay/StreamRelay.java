package com.evralix.remotecontrol.relay;

import android.os.Process;

import com.evralix.remotecontrol.listener.OnResponseListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class StreamRelay extends BaseRelay{

    private FileInputStream input;
    private OutputStream output;
    private OnResponseListener responseListener;
    private byte[] buffer;
    private Socket socket;

    public StreamRelay(FileInputStream input, Socket socket){
        this.input = input;
        this.socket = socket;
        buffer = new byte[4104];
    }

    public void setOnResponseListener(OnResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void run(){
        // Audio priority keeps this relay ahead of normal background threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        if(input!=null){
            try {
                int readBytes;
                output = socket.getOutputStream();
                // read() runs before closed is checked, so data from a read that finishes after
                // close() is never written.
                while((readBytes = input.read(buffer))!=-1 && !closed) {
                    if (readBytes > 0 && output != null) {
                        output.write(buffer, 0, readBytes);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output!=null){
                    // Closing a socket's output stream also closes the socket itself.
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Set first so the loop exits instead of writing to closed streams.
        closed = true;
        close(output);
        close(input);
    }
}
