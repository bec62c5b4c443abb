/*
 * Stand-in for the Pdial engine, the socket.io server that the app reaches at
 * http://engine.dialer.example:8773 (SocketContainer); the real one can't be had. It serves many
 * phones on 127.0.0.1:8773 and computes each "spa" answer from the event it is sent and from the
 * service menus in engine-services.json beside it. Started by the tests, or on its own (README).
 */
package engine;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PdialEngine {
    public static final int PORT = 8773;

    /** Every event received, as "name {data}", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final SocketIOServer server;
    private final List<Map<String, Object>> services;
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> waiting = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> delivered = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "engine-upgrade");
        thread.setDaemon(true);
        return thread;
    });

    private static class Session {
        final String msisdn;
        final Map<String, Object> service;
        Map<String, Object> node;

        Session(String msisdn, Map<String, Object> service) {
            this.msisdn = msisdn;
            this.service = service;
            this.node = (Map<String, Object>) service.get("menu");
        }
    }

    public PdialEngine() throws IOException {
        services = (List) new ObjectMapper()
                .readValue(PdialEngine.class.getResourceAsStream("/engine-services.json"), Map.class)
                .get("services");
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        on("verifynumber", this::verifyNumber);
        on("registeruser", this::registerUser);
        on("verifyotp", this::verifyOtp);
        on("initdialer", this::initDialer);
        on("dialer", this::dialer);
        on("userdisconnect", d -> {
            sessions.remove(num(d, "session_id"));
            return null;
        });
        on("notifications", this::notifications);
        server.addPingListener(client -> answerPollsWhileUpgrading(((NamespaceClient) client).getBaseClient(), 100));
    }

    public static void main(String[] args) throws Exception {
        new PdialEngine().start();
        Thread.currentThread().join();
    }

    public void start() {
        server.start();
        System.out.println("Pdial engine stand-in listening on 127.0.0.1:" + PORT);
    }

    public void stop() {
        server.stop();
    }

    /**
     * While a phone moves from long-polling to a websocket, its polls are answered with a noop
     * every 100 ms until the upgrade is done, as socket.io servers do. netty-socketio answers only
     * once, and the phone's socket.io-client 1.0.2 may have polled again by then; it then waits
     * for that poll for good and sends nothing more.
     */
    private void answerPollsWhileUpgrading(ClientHead client, int times) {
        timer.schedule(() -> {
            if (times > 0 && client.getCurrentTransport() == Transport.POLLING) {
                client.send(new Packet(PacketType.NOOP), Transport.POLLING);
                answerPollsWhileUpgrading(client, times - 1);
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** The pin waiting for confirmation for this number, as the SMS carried it. */
    public String pinFor(String msisdn) {
        return pins.get(msisdn);
    }

    private void on(String event, Function<Map<String, Object>, Map<String, Object>> handler) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            received.add(event + " " + data);
            System.out.println("<- " + event + " " + data);
            Map<String, Object> answer = handler.apply(data);
            if (answer != null) {
                System.out.println("-> spa " + answer);
                client.sendEvent("spa", answer);
            }
        });
    }

    private Map<String, Object> verifyNumber(Map<String, Object> d) {
        String code = str(d, "country_code").replace("+", "");
        String national = str(d, "msisdn").replaceFirst("^0", "");
        String number = code + national;
        if (!code.matches("\\d{1,3}") || !isNumber(number)) {
            return status(0, "error_message", "Not a valid phone number: " + str(d, "country_code") + " " + str(d, "msisdn"));
        }
        return status(1, "status_message", number);
    }

    private Map<String, Object> registerUser(Map<String, Object> d) {
        String msisdn = str(d, "msisdn");
        if (!isNumber(msisdn)) {
            return status(0, "error_message", "Not a valid phone number: " + msisdn);
        }
        String pin = String.format("%05d", random.nextInt(100000));
        pins.put(msisdn, pin);
        System.out.println("SMS to " + msisdn + ": Your Pdial pin is " + pin);
        return status(1, "status_message", "A pin was sent to " + msisdn);
    }

    private Map<String, Object> verifyOtp(Map<String, Object> d) {
        String msisdn = str(d, "msisdn");
        if (!str(d, "otp").equals(pins.get(msisdn))) {
            return status(0, "error_message", "The pin is not valid for " + msisdn);
        }
        pins.remove(msisdn);
        Map<String, Object> answer = status(1, "status_message", msisdn + " is verified");
        answer.put("device_id", 1 + (long) random.nextInt(Integer.MAX_VALUE));
        return answer;
    }

    private Map<String, Object> initDialer(Map<String, Object> d) {
        String msisdn = str(d, "msisdn");
        long id = ids.incrementAndGet();
        Map<String, Object> service = service(str(d, "raltador_number"));
        if (service == null) {
            return reply(id, msisdn, null, "Unknown service number " + str(d, "raltador_number"), true);
        }
        if (num(d, "request_type") == 4) {
            Map<String, Object> notification = delivered.remove(str(d, "notification_ref"));
            String text = notification == null ? "Unknown notification " + str(d, "notification_ref")
                    : "Your reply \"" + str(d, "notification_reply") + "\" to \""
                    + notification.get("notification_message") + "\" was received";
            return reply(id, msisdn, service, text, true);
        }
        Session session = new Session(msisdn, service);
        sessions.put(id, session);
        return menu(id, session);
    }

    private Map<String, Object> dialer(Map<String, Object> d) {
        long id = num(d, "session_id");
        Session session = sessions.get(id);
        if (session == null) {
            return reply(id, str(d, "msisdn"), null, "Your session has ended", true);
        }
        List<Map<String, Object>> options = (List) session.node.get("options");
        String choice = str(d, "user_reply");
        int option = choice.matches("\\d{1,3}") ? Integer.parseInt(choice) : 0;
        if (option < 1 || option > options.size()) {
            sessions.remove(id);
            return reply(id, session.msisdn, session.service, "Invalid choice: " + choice, true);
        }
        session.node = options.get(option - 1);
        return menu(id, session);
    }

    private Map<String, Object> menu(long id, Session session) {
        List<Map<String, Object>> options = (List) session.node.get("options");
        StringBuilder text = new StringBuilder(str(session.node, "text"));
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                text.append('\n').append(i + 1).append(". ").append(options.get(i).get("label"));
            }
            return reply(id, session.msisdn, session.service, text.toString(), false);
        }
        sessions.remove(id);
        for (Map<String, Object> notify : (List<Map<String, Object>>) session.node.getOrDefault("notify", List.of())) {
            queueNotification(session, notify);
        }
        return reply(id, session.msisdn, session.service, text.toString(), true);
    }

    private void queueNotification(Session session, Map<String, Object> notify) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("notification_id", (int) ids.incrementAndGet());
        n.put("notification_ref", Long.toHexString(random.nextLong()));
        n.put("notification_type", notify.get("type"));
        n.put("notification_number", session.service.get("number"));
        n.put("notification_message", notify.get("message"));
        n.put("notification_display", session.service.get("display"));
        n.put("notification_dt", utc.format(new Date()));
        waiting.computeIfAbsent(session.msisdn, k -> new CopyOnWriteArrayList<>()).add(n);
    }

    private Map<String, Object> notifications(Map<String, Object> d) {
        List<Map<String, Object>> list = waiting.remove(str(d, "msisdn"));
        list = list == null ? new ArrayList<>() : list;
        list.forEach(n -> delivered.put((String) n.get("notification_ref"), n));
        return Map.of("notifications", list);
    }

    private Map<String, Object> reply(long id, String msisdn, Map<String, Object> service, String text, boolean end) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("session_id", id);
        answer.put("termination_flag", end ? 1 : 0);
        answer.put("menu_text", text);
        answer.put("raltador_routing_id", service == null ? 0 : service.get("routing_id"));
        answer.put("account_id", service == null ? 0 : service.get("account_id"));
        answer.put("raltador_display", service == null ? "" : service.get("display"));
        answer.put("notification_cnt", waiting.getOrDefault(msisdn, List.of()).size());
        return answer;
    }

    private Map<String, Object> service(String number) {
        return services.stream().filter(s -> s.get("number").equals(number)).findFirst().orElse(null);
    }

    private static Map<String, Object> status(int code, String key, String value) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status_code", code);
        response.put(key, value);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("api_response", Map.of("response", response));
        return answer;
    }

    private static boolean isNumber(String msisdn) {
        return msisdn.matches("\\d{8,15}");
    }

    private static String str(Map<String, Object> d, String key) {
        Object value = d.get(key);
        return value == null ? "" : value.toString().trim();
    }

    private static long num(Map<String, Object> d, String key) {
        Object value = d.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
