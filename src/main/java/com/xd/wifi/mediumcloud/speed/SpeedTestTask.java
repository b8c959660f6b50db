/*
 * Measures download throughput by sending a raw HTTP GET over a socket and timing how fast the
 * response bytes arrive. run resets the shared NetworkSpeedInfo and then calls measure up to three
 * times, stopping once a pass sets finished or a stop is requested from another thread. Each pass
 * records per-segment bytes and durations into the speed info, updates the live speed as it reads
 * and computes the average speed at the end. The segment lists are not cleared between passes, so
 * a retry adds to earlier samples.
 */
package com.xd.wifi.mediumcloud.speed;


import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * 测速
 */
public class SpeedTestTask implements Runnable {
    private static final String TAG = SpeedTestTask.class.getSimpleName();

    /**
     * 最大尝试次数
     */
    private int maxAttempts = 3;

    /**
     * Read by the worker thread and set from another thread, so it is volatile.
     */
    private volatile boolean stopRequested;

    /**
     * Set by measure when a byte or time limit ends the download; a pass that ends otherwise, by
     * the stream closing or an exception, leaves it false so run tries again.
     */
    private boolean finished;

    private NetworkSpeedInfo speedInfo;

    public NetworkSpeedInfo getSpeedInfo() {
        return speedInfo;
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public SpeedTestTask() {
        speedInfo = new NetworkSpeedInfo();
    }

    @Override
    public void run() {
        // Resetting first creates the segment lists that measure adds to and drops samples from
        // earlier runs.
        speedInfo.reset();
        stopRequested = false;
        finished = false;
        for (int i = 0; i < maxAttempts; i++) {
            if (stopRequested) {
                break;
            }
            if (finished) {
                break;
            }
            measure();
        }
    }

    private void measure() {
        InputStream inputStream = null;
        Socket socket = null;
        BufferedWriter writer = null;
        try {
            // The download URL can be overridden with the ksd.speed.url system property.
            String url = System.getProperty("ksd.speed.url", "http://static.iqiyi.com/ext/common/IQIYIsetup_appstore.exe");
            URL mURL = new URL(url);
            String host = mURL.getHost();

            // Connects to the URL's port (80 when it names none) on the host taken from the URL,
            // with a 5 s connect timeout and a 5 s read timeout.
            InetSocketAddress socketAddress = new InetSocketAddress(host, mURL.getPort() != -1 ? mURL.getPort() : 80);
            socket = new Socket();
            socket.connect(socketAddress, 5000);
            socket.setReceiveBufferSize(4096000);
            socket.setSoTimeout(5000);
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // The request line carries the absolute URL, and the blank line written last ends the
            // headers.
            writer.write("GET " + url + " HTTP/1.1" + "\r\n");
            writer.write("Host: " + host + "\r\n");
            writer.write("Connection: close " + "\r\n");  //不启用keepalive，传输完数据后连接就关闭
            String userAgent = "Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0 ";
            writer.write("User-Agent: " + userAgent + "\r\n");
            writer.write("\r\n");
            writer.flush();
            inputStream = socket.getInputStream();

            boolean stageReady = false;//阶段

            int bytesRead = -1;
            byte[] buffer = new byte[10240];
            long lastSegmentDur = -1;

            int countNotify = 0;

            long start = System.currentTimeMillis();
            long tempTime = start;

            long tempBytes = 0;
            long tempDur = 0;

            long now = start;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (stopRequested || finished) {
                    break;
                }
                now = System.currentTimeMillis();
                countNotify++;

                long K = 1024;

                tempBytes += bytesRead;
                speedInfo.hadFinishedBytes += bytesRead;
                // A segment closes after at least 100 KB or more than 20 reads; e.g. 102400 bytes
                // in 500 ms gives 102400*1000/(500*1024) = 200 KB/s.
                if (tempBytes >= 100 * K || countNotify > 20) {
                    tempDur = now - tempTime;
                    // A segment that took zero milliseconds is not recorded, yet its counters are
                    // still reset below.
                    if (tempDur > 0) {
                        speedInfo.tmpBytesList.add(tempBytes);
                        speedInfo.tmpDurList.add(tempDur);
                        // The live speed only moves to a segment lasting at least a tenth of the
                        // last accepted one, so very short bursts don't spike it.
                        if (lastSegmentDur <= 0 || (tempDur >= ((lastSegmentDur / 10)))) {
                            lastSegmentDur = tempDur;
                            // 一个包的 下载 速度
                            speedInfo.speed = ((tempBytes * 1000) / (tempDur * 1024));
                        }
                    }

                    tempBytes = 0;
                    tempTime = now;
                    countNotify = 0;
                }

                // Checked once: when 4 MB have arrived, more than 8 s elapsed ends the pass as
                // finished, otherwise the check is switched off.
                if (!stageReady && (speedInfo.hadFinishedBytes > 4 * 1024 * K)) {
                    long totalSec = (now - start) / 1000;

                    if (totalSec > 8) {
                        finished = true;
                        break;
                    } else {
                        stageReady = true;
                    }
                }
                // Caps each pass at 100 MB or, since seconds are whole numbers, at 11 s or more of
                // reading.
                if (speedInfo.hadFinishedBytes > 100 * 1024 * K) {
                    finished = true;
                    break;
                } else if ((now - start) / 1000 > 10) {
                    finished = true;
                    break;
                }
                if (stopRequested) {
                    break;
                }
            }
            // The average is computed only after at least 1 KB has arrived; a -1 result from zero
            // recent duration keeps the previous avgSpeed.
            if (speedInfo.hadFinishedBytes >= 1024) {
                if (System.currentTimeMillis() - start > 0) {
                    //计算平均速度
                    long avgSpeed = speedInfo.computeAvgSpeed();
                    if (avgSpeed != -1) {
                        speedInfo.avgSpeed = avgSpeed;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (socket != null) {

                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
