/*
 * Tracks the current index into a playlist and steps it forward or back by a numeric play pattern.
 * Patterns 0 and 1 both move in order and wrap around, while 2 picks a random index. The list is
 * held by reference and the position starts at 0.
 */
package com.zenrivio.anydroid.viewmodel.manager;

import java.util.List;
import java.util.Random;

public class AudioPlayItem {
    private int currentPos;
    private List<AudioViewData> playList;
    private int playPattern;

    public AudioPlayItem(List<AudioViewData> items) {
        this.playList = items;
    }

    private int createRandmon() {
        Random generator = new Random();
        return generator.nextInt(playList.size());
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public int getPlayPattern() {
        return playPattern;
    }

    /**
     * An empty list returns -1 and leaves the position alone; with 3 items, position 2 wraps to 0.
     * A pattern other than 0, 1 or 2 returns the position unchanged.
     */
    public int next() {
        if (playList.size() <= 0) {
            return -1;
        }
        switch (playPattern) {
            case 0:
            case 1:
                currentPos++;
                if (currentPos > playList.size() - 1) {
                    currentPos = 0;
                }
                break;
            case 2://shuffle
                // The random index may equal the current one.
                currentPos = createRandmon();
                break;
        }
        return currentPos;
    }

    public int prvious() {
        if (playList.size() <= 0) {
            return -1;
        }
        switch (playPattern) {
            case 0:
            case 1:
                // With 3 items, position 0 wraps back to 2.
                currentPos--;
                if (currentPos < 0) {
                    currentPos = playList.size() - 1;
                }
                break;
            case 2://shuffle
                currentPos = createRandmon();
                break;
        }
        return currentPos;
    }

    /**
     * The value is not checked against the list size.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setPlayPattern(int playPattern) {
        this.playPattern = playPattern;
    }
}
