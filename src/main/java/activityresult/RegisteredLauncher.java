/*
 * Gives concrete subclasses of the abstract ActivityResultLauncher the registry, key name and
 * contract they were constructed with, as public fields; no launcher method is implemented here,
 * so each concrete subclass supplies its own.
 */
package activityresult;

import androidx.activity.result.ActivityResultRegistry;

import androidx.activity.result.contract.ActivityResultContract;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Launcher holding its registry, its key name and its contract, all final and set only in the
 * constructor.
 */
public abstract class RegisteredLauncher extends ActivityResultLauncher {
    public final ActivityResultRegistry registry;
    public final String name;
    /**
     * The raw contract type leaves its input and output types unchecked.
     */
    public final ActivityResultContract contract;

    public RegisteredLauncher(ActivityResultRegistry activityResultRegistry, String name, ActivityResultContract activityResultContract) {
        this.registry = activityResultRegistry;
        this.name = name;
        this.contract = activityResultContract;
    }
}
