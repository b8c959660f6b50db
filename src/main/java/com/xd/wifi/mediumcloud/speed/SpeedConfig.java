/*
 * Plain mutable holder for a current index, which starts at -1, and a sample count.
 */
package com.xd.wifi.mediumcloud.speed;

/**
 * 网络测速的参数
 */
public class SpeedConfig {

    private int currentIndex = -1;
    private int sampleCount;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

}
