// Stand-in for the host (Minecraft): one end of a client-server connection on a socket. Each frame is a UTF text:
// the player's name, a "/command", a message or the disconnect reason; a payload is its type's id, its length and bytes.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.minecraft.network.chat.Component;

public class Connection {
    public final Socket socket;
    public final DataInputStream in;
    protected final DataOutputStream out;

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    public synchronized void send(String text) {
        sendPayload(text, null);
    }

    public synchronized void sendPayload(String id, byte[] data) {
        try {
            out.writeUTF(id);
            if (data != null) {
                out.writeInt(data.length);
                out.write(data);
            }
            out.flush();
        } catch (IOException closed) {
            // the other end has gone
        }
    }

    public void disconnect(Component reason) {
        send("Disconnected: " + reason.getString());
        try {
            socket.close();
        } catch (IOException closed) {
            // already closed
        }
    }
}
