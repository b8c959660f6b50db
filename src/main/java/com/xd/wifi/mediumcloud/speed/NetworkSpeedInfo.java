package com.xd.wifi.mediumcloud.speed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkSpeedInfo {

    /**
     * 下载速度, 单位 KB/s
     */
    public volatile long speed = 0;

    /**
     * 平均下载速度, 单位 KB/s
     */
    public volatile long avgSpeed = 0;

    /**
     * 已下载的字节数
     */
    public long hadFinishedBytes = 0;

    /**
     * 每段下载的耗时, 单位 ms
     */
    public List<Long> tmpDurList;

    /**
     * 每段下载的字节数
     */
    public List<Long> tmpBytesList;


    public long getSpeed() {
        return speed;
    }

    /**
     * Returns -1 when the recent window has zero total duration. Otherwise it prefers the
     * tenth-largest (or, with 2 to 10 of them, the smallest) of the segment speeds that sit strictly
     * between recentSpeed and 1.4 times it, and falls back to recentSpeed.
     */
    public long computeAvgSpeed() {
        long recentSpeed = computeRecentSpeed();

        if (recentSpeed == -1) {
            return -1;
        }

        List<Long> speedDownList = new ArrayList<Long>();
        for (int i = 0; i < tmpDurList.size(); i++) {
            long thisK = 0;
            long thisDur = tmpDurList.get(i);
            long thisBytes = tmpBytesList.get(i);
            if (thisDur > 0) {
                // Bytes per ms scaled to KB/s. For example, 204800 bytes in 500 ms gives
                // 204800*1000/(500*1024) = 400.
                thisK = (thisBytes * 1000) / (thisDur * 1024);
                if (thisK > recentSpeed && thisK < (1.4 * recentSpeed)) {
                    speedDownList.add(thisK);
                }
            }
        }

        Collections.sort(speedDownList);
        int size = speedDownList.size();

        // The list is sorted ascending, so size-10 picks the tenth-largest value. With 12 entries
        // that is index 2.
        if (size > 10) {
            return speedDownList.get(size - 10);
        } else if (size > 1) {
            // With 2 to 10 entries the smallest one is taken.
            return speedDownList.get(0);
        }
        return recentSpeed;
    }

    /**
     * 计算最近的速度
     */
    public long computeRecentSpeed() {
        long totalByte = 0;
        long totalDur = 0;

        int start = tmpBytesList.size() / 3;

        for (int i = start; i < tmpBytesList.size(); i++) {
            totalByte += tmpBytesList.get(i);
        }

        for (int i = start; i < tmpDurList.size(); i++) {
            totalDur += tmpDurList.get(i);
        }

        if (totalDur == 0) {
            return -1;
        } else {
            return (totalByte * 1000) / (totalDur * 1024);
        }
    }

    /**
     * Gives fresh empty lists; computeRecentSpeed and computeAvgSpeed throw on null lists before
     * the first reset.
     */
    public void reset() {
        speed = 0;
        avgSpeed = 0;
        hadFinishedBytes = 0;
        tmpDurList = new ArrayList<Long>();
        tmpBytesList = new ArrayList<Long>();
    }

    @Override
    public String toString() {
        return "NetworkSpeedInfo{" +
                "speed=" + speed +
                ", avgSpeed=" + avgSpeed +
                ", hadFinishedBytes=" + hadFinishedBytes +
                ", tmpDurList=" + tmpDurList +
                ", tmpBytesList=" + tmpBytesList +
                '}';
    }

}
