/*
 * Wraps a list of achievements for counting and for-each loops. It keeps the given list itself, so
 * later changes to that list show through.
 */
package com.renlavel.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;

public final class AchievementBuffer implements Iterable<Achievement> {

    private final ArrayList<Achievement> achievements;

    public AchievementBuffer(ArrayList<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }
}
