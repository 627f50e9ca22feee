// Stand-in for the PokeVision service, which no longer exists: a small HTTP server that answers
// the two calls Pokemon.Downloader makes, written from that code. Run it alone as
// java stubs/PokeVisionStub.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PokeVisionStub {
    /** A scan job: its point, when it was made, and whether its data was asked for already */
    private static class Job {
        double dblLatitude, dblLongitude;
        long lngScanTime;
        boolean blnAsked;
    }

    private final Map<String, Job> mapJobs = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Serves on 127.0.0.1 at the given port (0 takes a free one) and returns the server */
    public static HttpServer start(int intPort) throws IOException {
        PokeVisionStub stub = new PokeVisionStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", intPort), 0);
        server.createContext("/map/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String strBody;
        // "/map/scan/{lat}/{lon}" or "/map/data/{lat}/{lon}/{jobId}"
        String[] arrParts = exchange.getRequestURI().getPath().split("/");
        if (arrParts.length == 5 && arrParts[2].equals("scan")) {
            Job job = new Job();
            job.dblLatitude = Double.parseDouble(arrParts[3]);
            job.dblLongitude = Double.parseDouble(arrParts[4]);
            job.lngScanTime = System.currentTimeMillis() / 1000;
            String strJobID = UUID.randomUUID().toString();
            mapJobs.put(strJobID, job);
            strBody = "{\"status\":\"success\",\"jobId\":\"" + strJobID + "\"}";
        } else if (arrParts.length == 6 && arrParts[2].equals("data") && mapJobs.containsKey(arrParts[5])) {
            Job job = mapJobs.get(arrParts[5]);
            if (!job.blnAsked) {
                job.blnAsked = true;
                strBody = "{\"status\":\"success\",\"jobStatus\":\"in_progress\"}";
            } else {
                strBody = "{\"status\":\"success\",\"pokemon\":[" + spawns(job) + "]}";
            }
        } else {
            strBody = "{\"status\":\"error\",\"message\":\"unknown request or job\"}";
        }
        byte[] arrBytes = strBody.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, arrBytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(arrBytes);
        }
    }

    /** The spawns near a job's point: the same point always gives the same ones */
    private static String spawns(Job job) {
        Random random = new Random(Double.hashCode(job.dblLatitude) * 31L + Double.hashCode(job.dblLongitude));
        StringBuilder sb = new StringBuilder();
        int intCount = 3 + random.nextInt(6);
        for (int intSpawn = 0; intSpawn < intCount; intSpawn++) {
            long lngId = 1 + random.nextInt(Integer.MAX_VALUE);
            if (intSpawn > 0) {
                sb.append(',');
            }
            // About 0.0009 degrees of latitude is 100 m.
            sb.append("{\"id\":").append(lngId)
                    .append(",\"expiration_time\":").append(job.lngScanTime + 60 * (5 + random.nextInt(10)))
                    .append(",\"pokemonId\":").append(1 + random.nextInt(151))
                    .append(",\"latitude\":").append(job.dblLatitude + (random.nextDouble() - 0.5) * 0.0018)
                    .append(",\"longitude\":").append(job.dblLongitude + (random.nextDouble() - 0.5) * 0.0018)
                    .append(",\"uid\":\"").append(Long.toHexString(lngId))
                    .append("\",\"is_alive\":true}");
        }
        return sb.toString();
    }
}
