// Stand-in for the IoTPass server, which commands the door locks over LTE and is not here. It
// answers the app's requests of ../shared/protocol.md (one request and one reply per connection on
// 127.0.0.1) from the users, doors and access rights of a data file, and keeps what it did for
// each user as that user's notice history. Nothing commands a real door.
package iotpass;

import org.apache.commons.codec.net.URLCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kr.co.draviria.iotpass.lte.user.utils.AES256Util;
import kr.co.draviria.iotpass.lte.user.utils.Utils;

public class IoTPassServer implements Runnable {
    static final int DEFAULT_PORT = 7000;

    public static class User {
        public String id, md5, name, phone;
        final List<byte[]> history = new ArrayList<byte[]>();
    }

    static class Door {
        String[] f; // serial|group|name|mode|sensor|ble|fw|imei|modem|ctn|rsrp|contact|enabled|iotmode|lastcontact
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Door> doors = new LinkedHashMap<String, Door>();
    /** user ID -> serial -> may open. */
    final Map<String, Map<String, Boolean>> access = new HashMap<String, Map<String, Boolean>>();
    final Map<String, String> tokens = new HashMap<String, String>();
    private final Random random = new Random();
    private ServerSocket serverSocket;

    public IoTPassServer(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                User user = new User();
                user.id = f[1].toUpperCase();
                user.md5 = Utils.getMD5Hash(f[2]);
                user.name = f[3];
                user.phone = f[4];
                users.put(user.id, user);
            } else if (f[0].equals("door")) {
                Door door = new Door();
                door.f = new String[f.length - 1];
                System.arraycopy(f, 1, door.f, 0, door.f.length);
                doors.put(door.f[0], door);
            } else if (f[0].equals("access")) {
                accessOf(f[1].toUpperCase()).put(f[2], f[3].equals("1"));
            }
        }
    }

    Map<String, Boolean> accessOf(String userId) {
        if (!access.containsKey(userId)) {
            access.put(userId, new LinkedHashMap<String, Boolean>());
        }
        return access.get(userId);
    }

    /** Listens on 127.0.0.1 (port 0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "IoTPassServer");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] header = new byte[3];
                    in.readFully(header);
                    byte[] body = new byte[(header[1] & 0xFF) | (header[2] & 0xFF) << 8];
                    in.readFully(body);
                    byte[] data = answer(header[0], body);
                    OutputStream out = socket.getOutputStream();
                    out.write(new byte[]{header[0], (byte) data.length, (byte) (data.length >> 8)});
                    out.write(data);
                    out.flush();
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("IoTPassServer: " + e);
                }
            }
        }
    }

    synchronized byte[] answer(byte cmd, byte[] body) {
        switch (cmd) {
            case 16: return logIn(body);
            case 13: return doorList(body);
            case 4: return openDoor(body);
            case 26: return history(body);
            case 14: return deviceDetails(body);
            case 1: return signUp(body);
            case 8: return withdraw(body);
            case 5: return findId(body);
            case 6: return passwordToken(body);
            case 7: return changePassword(body);
            default: return new byte[]{(byte) 0x99};
        }
    }

    byte[] logIn(byte[] body) {
        String encrypted = text(body, 0, 33);
        for (User user : users.values()) {
            if (encrypt(user.id).equals(encrypted)) {
                return new byte[]{(byte) (user.md5.equals(text(body, 33, 33)) ? 0 : 1)};
            }
        }
        return new byte[]{1};
    }

    /** The ID as the app sends it: AES256Util under Utils.AESKEY of the URL-encoded ID. */
    static String encrypt(String id) {
        try {
            return new AES256Util(Utils.AESKEY).aesEncode(new URLCodec().encode(id));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] doorList(byte[] body) {
        String userId = text(body, 0, 13).toUpperCase();
        if (!users.containsKey(userId)) {
            return new byte[]{4};
        }
        List<Door> list = new ArrayList<Door>();
        for (String serial : accessOf(userId).keySet()) {
            if (doors.containsKey(serial)) {
                list.add(doors.get(serial));
            }
        }
        final int key = body[13] == 2 ? 2 : 0; // 2: by door name, else by serial
        Collections.sort(list, new Comparator<Door>() {
            public int compare(Door a, Door b) {
                return a.f[key].compareTo(b.f[key]);
            }
        });
        if (body[14] == 1) {
            Collections.reverse(list);
        }
        boolean extended = body[15] == 1;
        Reply reply = new Reply(0).bytes(new byte[]{(byte) list.size(), (byte) (list.size() >> 8)});
        for (Door door : list) {
            reply.text(door.f[1], 33).text(door.f[2], extended ? 64 : 33).text(door.f[0], 7)
                    .bytes(new byte[]{Byte.parseByte(door.f[3]), Byte.parseByte(door.f[4])});
            if (extended) {
                reply.text(door.f[5], 21).text(door.f[6], 21);
            }
        }
        return reply.toByteArray();
    }

    byte[] openDoor(byte[] body) {
        String serial = text(body, 0, 7);
        User user = users.get(text(body, 7, 13).toUpperCase());
        if (user == null) {
            return new byte[]{4};
        }
        Boolean mayOpen = accessOf(user.id).get(serial);
        if (mayOpen == null || !mayOpen || !doors.containsKey(serial)) {
            return new byte[]{7};
        }
        Door door = doors.get(serial);
        if (door.f[3].equals("0")) {
            return new byte[]{0x27};
        }
        user.history.add(new Reply(1).text(door.f[2], 64).text(user.id, 13).text(door.f[2] + " 문열기", 601)
                .text(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), 15).toByteArray());
        return new byte[]{0};
    }

    byte[] history(byte[] body) {
        User user = users.get(text(body, 20, 13).toUpperCase());
        if (user == null) {
            return new byte[]{4};
        }
        Reply reply = new Reply(0).bytes(new byte[]{(byte) user.history.size(), (byte) (user.history.size() >> 8)});
        for (byte[] entry : user.history) {
            reply.bytes(entry);
        }
        return reply.toByteArray();
    }

    byte[] deviceDetails(byte[] body) {
        Door door = doors.get(text(body, 19, 7));
        if (door == null) {
            return new byte[]{1};
        }
        String[] f = door.f;
        return new Reply(0).text(f[0], 7).text(f[2], 64).text(f[7], 15).text(f[6], 21).text(f[8], 21).text(f[5], 21)
                .text(f[9], 15).text(f[10], 5)
                .bytes(new byte[]{Byte.parseByte(f[11]), Byte.parseByte(f[12]), Byte.parseByte(f[13])})
                .text(f[14], 13).toByteArray();
    }

    byte[] signUp(byte[] body) {
        String id = text(body, 0, 13).toUpperCase();
        String phone = text(body, 79, 12);
        if (users.containsKey(id)) {
            return new byte[]{0x61};
        }
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return new byte[]{0x62};
            }
        }
        User user = new User();
        user.id = id;
        user.md5 = text(body, 13, 33);
        user.name = text(body, 46, 33);
        user.phone = phone;
        users.put(id, user);
        return new byte[]{0};
    }

    byte[] withdraw(byte[] body) {
        User user = users.get(text(body, 0, 13).toUpperCase());
        if (user == null || !user.md5.equals(text(body, 13, 33)) || !user.name.equals(text(body, 46, 33))
                || !user.phone.equals(text(body, 79, 12))) {
            return new byte[]{1};
        }
        users.remove(user.id);
        access.remove(user.id);
        return new byte[]{0};
    }

    byte[] findId(byte[] body) {
        User user = find(null, text(body, 0, 33), text(body, 33, 12));
        return user == null ? new byte[]{1} : new Reply(0).text(user.id, 13).toByteArray();
    }

    byte[] passwordToken(byte[] body) {
        User user = find(text(body, 0, 13).toUpperCase(), text(body, 13, 33), text(body, 46, 12));
        if (user == null) {
            return new byte[]{1};
        }
        String token = String.format("%06x", random.nextInt(0x1000000));
        tokens.put(token, user.id);
        return new Reply(0).text(token, 6).toByteArray();
    }

    byte[] changePassword(byte[] body) {
        String userId = tokens.remove(text(body, 0, 6));
        if (userId == null || !users.containsKey(userId)) {
            return new byte[]{1};
        }
        users.get(userId).md5 = text(body, 6, 33);
        return new byte[]{0};
    }

    User find(String id, String name, String phone) {
        for (User user : users.values()) {
            if ((id == null || user.id.equals(id)) && user.name.equals(name) && user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The zero-padded UTF-8 text of body[offset, offset + length). */
    static String text(byte[] body, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < body.length && body[end] != 0) {
            end++;
        }
        return new String(body, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** A reply: its status byte, then fields. */
    static class Reply extends ByteArrayOutputStream {
        Reply(int status) {
            write(status);
        }

        Reply text(String s, int length) {
            byte[] field = new byte[length];
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(b, 0, field, 0, Math.min(b.length, length));
            return bytes(field);
        }

        Reply bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }

    /** Arguments: [port] [data file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/iotpass-server.txt");
        System.out.println("IoTPass server stand-in on 127.0.0.1:" + new IoTPassServer(data).start(port));
        Thread.currentThread().join();
    }
}
