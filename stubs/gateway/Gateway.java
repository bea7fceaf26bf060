/*
 * Stand-in for the payment gateway that NetTran posts to, which these machines cannot reach.
 * It verifies each query's signature with stubs/merchant.cer, keeps the transactions in memory
 * and replies as NetTran expects. From the project's root: java stubs/gateway/Gateway.java [port]
 */
package gateway;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Gateway {
    /** Each recorded transaction: call, MerId, OrderNo, amount and time. */
    private static final List<String[]> records = new ArrayList<>();
    private static int serial = 0;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18018);
    }

    public static void start(int port) throws Exception {
        PublicKey key;
        try (InputStream in = new FileInputStream("stubs/merchant.cer")) {
            key = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (String call : new String[] { "Cancel", "Refund", "BuyOut", "MelonCutting",
                "BatchDraw", "EndBatchDrawSign", "GetResult" })
            server.createContext("/" + call, exchange -> reply(exchange, call, key));
        server.start();
    }

    private static void reply(HttpExchange exchange, String call, PublicKey key) throws IOException {
        String body;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                exchange.getRequestBody(), "UTF-8"))) {
            body = reader.lines().collect(Collectors.joining("\n"));
        }
        int at = body.indexOf("&SignMsg=");
        String answer;
        if (at < 0 || !verify(body.substring(0, at), body.substring(at + 9), key)) {
            answer = "Error Number:-00101, Error Description: SIGNMSG_ERR（签名验证失败）";
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : body.substring(0, at).split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
            String merId = params.getOrDefault("MerId", "");
            String orderNo = params.getOrDefault("OrderNo", "");
            if (call.equals("GetResult")) {
                List<String> lines = new ArrayList<>();
                for (String[] record : records)
                    if (record[1].equals(merId) && (orderNo.isEmpty() || record[2].equals(orderNo)))
                        lines.add(String.join("|", record));
                lines.add(0, String.valueOf(lines.size()));
                answer = String.join("\n", lines);
            } else {
                records.add(new String[] { call, merId, orderNo,
                        params.getOrDefault("OrderAmount", params.getOrDefault("ReturnAmount", "")),
                        new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) });
                if (call.equals("BuyOut") || call.equals("MelonCutting") || call.equals("BatchDraw"))
                    answer = String.format("00%06d", ++serial);
                else
                    answer = "0";
            }
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Verifies the hex SHA1withRSA signature of the UTF-8 bytes of text. */
    private static boolean verify(String text, String hex, PublicKey key) {
        try {
            byte[] signature = new byte[hex.length() / 2];
            for (int i = 0; i < signature.length; i++)
                signature[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(text.getBytes("UTF-8"));
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
