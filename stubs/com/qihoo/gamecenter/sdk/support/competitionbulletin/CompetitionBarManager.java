// Stand-in for the 360 SDK's competition bar (赛事顶部栏), a feature of another 360 program: shows nothing.
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

public class CompetitionBarManager {

    /** How many times checkUpdate() was called (tests read it). */
    public static int checkUpdateCount;

    private static final CompetitionBarManager instance = new CompetitionBarManager();

    public static CompetitionBarManager getInstance() {
        return instance;
    }

    public void checkUpdate() {
        checkUpdateCount++;
    }

    public void showTopBar() {
    }
}
