package app.updater;

/** Switch indices for {@link ReleaseState}, laid out as the compiler lays out an enum switch. */
public abstract class Flow {
    public static final int[] $SwitchMap$app$updater$ReleaseState;

    static {
        // The array is sized from the enum, so every index written below stays in bounds.
        int[] map = new int[ReleaseState.values().length];
        // Each assignment sits in its own try so that a missing enum constant leaves that slot at
        // 0 instead of failing class initialization.
        try {
            ReleaseState state = ReleaseState.Current;
            map[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ReleaseState state = ReleaseState.Current;
            map[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ReleaseState state = ReleaseState.Current;
            map[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$updater$ReleaseState = map;
    }
}
