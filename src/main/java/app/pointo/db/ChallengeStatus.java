/*
 * Holds one challenge_status row; the three-argument constructor stamps timeStarted with the
 * current epoch milliseconds, and getProgressText renders levels 3 and 10 as "3/10".
 */
package app.pointo.db;

public class ChallengeStatus {
    public String name = "";
    public int currentLevel = 0;
    public int maxLevel = 0;
    public long timeStarted = 0;

    public ChallengeStatus() {

    }

    public ChallengeStatus(String name, int currentLevel, int maxLevel) {
        this.name = name;
        this.currentLevel = currentLevel;
        this.maxLevel = maxLevel;
        timeStarted = System.currentTimeMillis();
    }

    public String getProgressText() {
        return currentLevel + "/" + maxLevel;
    }

    public int getDoubledLevel() {
        return currentLevel * 2;
    }
}
