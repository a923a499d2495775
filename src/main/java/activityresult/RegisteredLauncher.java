package activityresult;

import androidx.activity.result.ActivityResultRegistry;

import androidx.activity.result.contract.ActivityResultContract;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Task holding a resource provider, a name and a context, all final and set only in the
 * constructor.
 */
public abstract class TypefaceLoadTask extends ActivityResultLauncher {
    public final ActivityResultRegistry resources;
    public final String name;
    public final ActivityResultContract context;

    public TypefaceLoadTask(ActivityResultRegistry resourceProvider, String name, ActivityResultContract deleteIconCache) {
        this.resources = resourceProvider;
        this.name = name;
        this.context = deleteIconCache;
    }
}
