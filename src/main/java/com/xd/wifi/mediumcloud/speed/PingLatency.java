/*
 * Measures network round-trip latency by running the system ping command three times against a
 * host and reading the whole-millisecond part of the reported average. ping runs the work on a
 * separate thread and waits for it at most 5 seconds, returning -1 if no average was parsed by
 * then or the command failed.
 */
package com.xd.wifi.mediumcloud.speed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PingLatency {

    /**
     * The host can be overridden through the ksd.ping.host system property.
     */
    private static String pingHost = System.getProperty("ksd.ping.host", "www.baidu.com");

    public static int ping() {
        int latency = -1;
        try {
            PingTask task = new PingTask();
            Thread thread = new Thread(task);
            thread.start();
            // After the timeout the task may still be running; its latency is read anyway and is
            // still -1 if not yet set.
            thread.join(5 * 1000);
            latency = task.getLatency();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latency;
    }

    private final static class PingTask implements Runnable {

        private int latency = -1;

        @Override
        public void run() {
            try {
                Process process = Runtime.getRuntime().exec("ping -c 3 " + pingHost);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String result = null;
                String tempLine = null;

                while ((tempLine = bufferedReader.readLine()) != null) {
                    if (tempLine.contains("avg")) {
                        result = tempLine;
                        break;
                    }
                }
                bufferedReader.close();
                process.destroy();

                if (result != null) {
                    // For a summary such as "rtt min/avg/max/mdev = 10.1/23.4/30.0/2.1 ms", the
                    // first slash at or after index 20 follows the min value, and the text up to
                    // the next dot gives 23.
                    int start = result.indexOf("/", 20);
                    int end = result.indexOf(".", start);
                    String data = result.substring(start + 1, end);
                    latency = Integer.parseInt(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getLatency() {
            return latency;
        }
    }
}
