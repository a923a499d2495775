/*
 * Maps each SessionMatch ordinal to a switch case number: Current to 3, Older to 1 and
 * BeforeThisProcess to 2.
 */
package app.updater;

/** Switch indices for {@link SessionMatch}, laid out as the compiler lays out an enum switch. */
public abstract class SessionMatchSwitchMap {
    public static final int[] $SwitchMap$app$updater$SessionMatch;

    static {
        // The array is sized from the enum, so every index written below stays in bounds.
        int[] map = new int[SessionMatch.values().length];
        // Each assignment sits in its own try so that a missing enum constant leaves that slot at
        // 0 instead of failing class initialization.
        try {
            SessionMatch state = SessionMatch.Older;
            // The indices are the constants' ordinals in declaration order (Current 0, Older 1,
            // BeforeThisProcess 2), so map[SessionMatch.Current.ordinal] holds 3.
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SessionMatch state = SessionMatch.BeforeThisProcess;
            map[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SessionMatch state = SessionMatch.Current;
            map[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$updater$SessionMatch = map;
    }
}
